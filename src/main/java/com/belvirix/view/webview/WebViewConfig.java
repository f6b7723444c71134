package com.belvirix.view.webview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the web pages the app shows, such as the site cookie, by key.
 */
public class WebViewConfig {

    private static WebViewConfig appConfig;

    private final SharedPreferences preferences;

    private WebViewConfig(Context context) {
        preferences = context.getSharedPreferences("webview_config", Context.MODE_PRIVATE);
    }

    public static synchronized WebViewConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new WebViewConfig(context.getApplicationContext());
        }
        return appConfig;
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }
}
