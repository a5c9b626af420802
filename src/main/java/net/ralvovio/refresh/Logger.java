/*
 * Sends debug messages to the Android log, always under one fixed tag.
 */
package net.ralvovio.refresh;

import android.util.Log;

/**
 * Debug log wrapper.
 */
public class Logger {
    private static final String TAG = "RalvoVio";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
