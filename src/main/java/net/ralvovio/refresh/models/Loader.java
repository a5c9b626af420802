package net.ralvovio.refresh.models;

/**
 * The "load more" row at the end of a leaderboard page. It keeps the number of the page it was
 * added for; the listener asks for the page after it.
 */
public class Loader {
    private int nextPage;

    public Loader(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getNextPage() {
        return nextPage;
    }
}
