package net.ralvovio.levelmodel;

import java.io.Serializable;

/**
 * One answer option of a level question. Text (opans) wins over the image file name (opimg).
 */
public class Option implements Serializable {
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
