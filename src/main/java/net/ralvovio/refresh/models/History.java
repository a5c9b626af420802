package net.ralvovio.refresh.models;

/**
 * One past IQ test in the history list. An empty tkey means no analysis is available.
 */
public class History {
    /**
     * Check for empty before opening an analysis; an empty tkey has nothing to request.
     */
    private String tkey;
    private String date;
    private String remark;
    private String score;

    public String getTkey() {
        return tkey;
    }

    public String getDate() {
        return date;
    }

    public String getRemark() {
        return remark;
    }

    public String getScore() {
        return score;
    }
}
