package net.ralvovio.refresh.models;

import java.util.ArrayList;

/**
 * Reply of getTestHistory: the past tests, oldest first, and the average score.
 */
public class HistoryDTO {
    /**
     * Oldest first, so the newest test is the last element.
     */
    private ArrayList<History> data;
    private String avg;

    public ArrayList<History> getData() {
        return data;
    }

    public String getAvg() {
        return avg;
    }
}
