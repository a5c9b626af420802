package net.ralvovio.refresh.models;

/**
 * The "load more" row at the end of a leaderboard page. It keeps the number of the page it was
 * added for; the listener asks for the page after it.
 */
public class Loader {
    private int page;

    public Loader(int page) {
        // For a row added with page 2, the listener requests page 3.
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
