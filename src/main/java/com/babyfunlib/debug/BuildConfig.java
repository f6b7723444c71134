package com.babyfunlib.debug;

/**
 * Debug switch of the library, set by the application at start-up.
 */
public final class BuildConfig {

    public static boolean DEBUG = false;

    private BuildConfig() {
    }
}
