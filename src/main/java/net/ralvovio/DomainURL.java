/*
 * Holds the API base URL and the register endpoint built from it.
 */
package net.ralvovio;

public class DomainURL {
    public static String BaseURL = "https://www.braintest.example/api/";
    public static String register =BaseURL+"register/";
}
