package net.ralvovio.models;

import java.io.Serializable;

/**
 * One answer option of an IQ test question. Serializable because it travels inside Question and
 * IQTest in an intent extra. Text (opans) wins over the image file name (opimg).
 */
public class Option implements Serializable {
    /**
     * The id that correctAns lists, space separated when several options are right.
     */
    private String opid;
    private String opans;
    private String opimg;

    public String getOpid() {
        return opid;
    }

    public String getOpans() {
        return opans;
    }

    public String getOpimg() {
        return opimg;
    }
}
