package net.ralvovio.models;

import java.io.Serializable;

/**
 * Reply of get_iq. Status 1 means the test was scored. Travels as the "scoreiq" intent extra. The
 * counts are kept as text, so a number or a string from the server both show as sent.
 */
public class ScoreIQ implements Serializable {
    private int status;
    /**
     * Declared String so Gson accepts both 120 and "120"; an int field would fail on non-numeric
     * text.
     */
    private String score;
    private String correct;
    private String attempted;
    private String remark;

    public int getStatus() {
        return status;
    }

    public String getScore() {
        return score;
    }

    public String getCorrect() {
        return correct;
    }

    public String getAttempted() {
        return attempted;
    }

    public String getRemark() {
        return remark;
    }
}
