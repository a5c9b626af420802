package net.ralvovio.refresh.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getAnalysis. Status 1 means the analysis is present; otherwise err holds the message.
 * Serializable because AnalysisActivity may receive it as the "analysis" intent extra.
 */
public class AnalysisDTO implements Serializable {
    private int status;
    /**
     * Only meaningful when status is not 1; null in a reply without this field.
     */
    private String err;
    private String correct;
    private String total;
    private String score;
    private String date;
    /**
     * Null when the reply has no data field, so read it only after status is 1.
     */
    private ArrayList<AnalysisQuestion> data;

    public int getStatus() {
        return status;
    }

    public String getErr() {
        return err;
    }

    public String getCorrect() {
        return correct;
    }

    public String getTotal() {
        return total;
    }

    public String getScore() {
        return score;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<AnalysisQuestion> getData() {
        return data;
    }
}
