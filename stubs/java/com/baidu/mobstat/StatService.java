package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu Mobstat's page statistics (a vendor analytics service): records nothing.
 */
public final class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
