/*
 * Reads the active network and sorts it into none, wifi or mobile; isNetAvailable only checks that
 * the result isn't NETWORN_NONE.
 */
package com.belvirix.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's network connection.
 */
public class NetUtil {

    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    /**
     * @return 0 without a connection, 1 on wifi, 2 on another network
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection, as does an active network that
        // isn't connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORN_NONE;
        }
        // Every connected network that isn't wifi reports NETWORN_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORN_WIFI : NETWORN_MOBILE;
    }

    public static boolean isNetAvailable(Context context) {
        return getNetworkState(context) != NETWORN_NONE;
    }
}
