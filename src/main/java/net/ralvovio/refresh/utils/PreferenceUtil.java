/*
 * Thin static wrappers around SharedPreferences. Overloads without prefName use the file named
 * after the application's package; those with prefName use the named file. Every method fetches
 * its SharedPreferences through App.getAppContext() on each call, so it depends on that context
 * being available. Writes use apply(): the in-memory value changes at once, so a following get
 * sees it, while the disk write happens in the background.
 */
package net.ralvovio.refresh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.ralvovio.App;

public class PreferenceUtil {

    /**
     * Overwritten at the start of every method before use, so it only ever holds the file touched
     * by the latest call.
     */
    private static SharedPreferences mSharedPreferences;

    public static void putInt(String key, int value) {
        // The package name serves as the file name, so all overloads without prefName share one
        // file.
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        // apply() gives no success result; a failed disk write is not reported to the caller.
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public static void putFloat(String key, float value) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public static void putLong(String key, long value) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Returns defaultValue only when the key is absent; a key stored under another type, such as a
     * String, makes SharedPreferences throw ClassCastException.
     */
    public static int getInt(String key, int defaultValue) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * A null defaultValue is allowed, and callers in PreferenceHelper rely on it to detect missing
     * entries.
     */
    public static String getString(String key, String defaultValue) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * The prefName overloads address a separate file, so the same key in two files holds two
     * independent values.
     */
    public static void putInt(String key, int value, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public static void putFloat(String key, float value, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public static void putLong(String key, long value, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Reads only the named file; a value saved through the overloads without prefName is not
     * visible here unless prefName equals the package name.
     */
    public static int getInt(String key, int defaultValue, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue, String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Clears every key in the default file, including all PreferenceHelper values; files opened
     * with a prefName are untouched.
     */
    public static void clear() {
        mSharedPreferences = App.getAppContext().getSharedPreferences(App.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * Clears only the named file and leaves the default file as it is.
     */
    public static void clear(String prefName) {
        mSharedPreferences = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        mSharedPreferences.edit().clear().apply();
    }
}
