package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's logger (a vendor SDK): hands on to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
