package net.ralvovio.refresh.utils;

/**
 * Fixed values used by the Google Pay requests.
 */
public class Constants {
    /**
     * ISO 3166-1 alpha-2 codes of the countries a shipping address may be in.
     */
    public static final String[] SHIPPING_SUPPORTED_COUNTRIES = new String[]{"US", "GB", "CA", "AU", "IN"};
}
