package net.ralvovio.refresh.models;

/**
 * The account's package level (the "pro" value of getAppInfo), kept in preferences.
 */
public class PackageInfo {
    /**
     * The package level as text; this class has no getter for it.
     */
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
