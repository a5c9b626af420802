package net.ralvovio.refresh.models;

/**
 * Reply of getAppInfo: "pro" is the account's package level.
 */
public class AppInfo {
    /**
     * The same value that PackageInfo keeps in preferences as packageName.
     */
    private String pro;

    public String getPro() {
        return pro;
    }
}
