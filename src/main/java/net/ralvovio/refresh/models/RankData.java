/*
 * Holds one leaderboard row from paginationRank; all four fields stay text, including rank, level
 * and IQ.
 */
package net.ralvovio.refresh.models;

/**
 * One row of the leaderboard.
 */
public class RankData {
    private String rank;
    private String user;
    private String level;
    private String iq;

    public String getRank() {
        return rank;
    }

    public String getUser() {
        return user;
    }

    public String getLevel() {
        return level;
    }

    public String getIq() {
        return iq;
    }
}
