package net.ralvovio.refresh.models;

import java.util.ArrayList;

/**
 * Reply of paginationRank: the current user's own rank, one page of rows, and whether another page
 * follows.
 */
public class RankDataDTO {
    private UserData userData;
    private ArrayList<RankData> rankData;
    private boolean hasNext;

    public UserData getUserData() {
        return userData;
    }

    public ArrayList<RankData> getRankData() {
        return rankData;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    /**
     * The current user's own standing.
     */
    public static class UserData {
        private String rank;
        private String level;
        private String iq;

        public String getRank() {
            return rank;
        }

        public String getLevel() {
            return level;
        }

        public String getIq() {
            return iq;
        }
    }
}
