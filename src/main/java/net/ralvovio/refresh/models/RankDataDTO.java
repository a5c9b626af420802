package net.ralvovio.refresh.models;

import java.util.ArrayList;

/**
 * Reply of paginationRank: the current user's own rank (a row without its user name), one page of
 * rows, and whether another page follows.
 */
public class RankDataDTO {
    private RankData userData;
    private ArrayList<RankData> rankData;
    /**
     * False on the last page, so no further Loader row is needed.
     */
    private boolean hasNext;

    public RankData getUserData() {
        return userData;
    }

    public ArrayList<RankData> getRankData() {
        return rankData;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
