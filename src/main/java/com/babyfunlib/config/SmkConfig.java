package com.babyfunlib.config;

/**
 * The app's key/value settings: load once, then read and write typed values.
 */
public interface SmkConfig {

    void loadConfig();

    boolean isLoadConfig();

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    double getDouble(String key, double defaultValue);

    void setBoolean(String key, boolean value);

    void setString(String key, String value);

    void setInt(String key, int value);

    void setDouble(String key, double value);

    void remove(String key);
}
