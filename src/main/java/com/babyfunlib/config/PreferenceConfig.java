package com.babyfunlib.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SmkConfig kept in one SharedPreferences file shared by the whole app.
 */
public class PreferenceConfig implements SmkConfig {

    private static final String PREFERENCE_NAME = "smk_config";

    private static PreferenceConfig preferenceConfig;

    private final Context context;

    private SharedPreferences preferences;

    private PreferenceConfig(Context context) {
        this.context = appContext(context);
    }

    private static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SmkConfig getPreferenceConfig(Context context) {
        if (preferenceConfig == null || preferenceConfig.context != appContext(context)) {
            preferenceConfig = new PreferenceConfig(context);
        }
        return preferenceConfig;
    }

    @Override
    public synchronized void loadConfig() {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    @Override
    public boolean isLoadConfig() {
        return preferences != null;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        loadConfig();
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        loadConfig();
        return preferences.getString(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        loadConfig();
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        loadConfig();
        String value = preferences.getString(key, null);
        return value == null ? defaultValue : Double.parseDouble(value);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        loadConfig();
        preferences.edit().putBoolean(key, value).commit();
    }

    @Override
    public void setString(String key, String value) {
        loadConfig();
        preferences.edit().putString(key, value).commit();
    }

    @Override
    public void setInt(String key, int value) {
        loadConfig();
        preferences.edit().putInt(key, value).commit();
    }

    @Override
    public void setDouble(String key, double value) {
        loadConfig();
        preferences.edit().putString(key, String.valueOf(value)).commit();
    }

    @Override
    public void remove(String key) {
        loadConfig();
        preferences.edit().remove(key).commit();
    }
}
