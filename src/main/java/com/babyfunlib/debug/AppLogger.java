package com.babyfunlib.debug;

import android.util.Log;

/**
 * Logs only while BuildConfig.DEBUG is set.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.i(tag, msg);
        }
    }
}
