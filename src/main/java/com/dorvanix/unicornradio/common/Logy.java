package com.dorvanix.unicornradio.common;

import android.util.Log;

/**
 * Short wrappers around android.util.Log, all under one tag.
 */
public class Logy {

    private static final String TAG = "UnicornRadio";

    public static void debugLog(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void errorLog(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
