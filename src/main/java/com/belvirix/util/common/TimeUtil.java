/*
 * Splits whole seconds with division and remainder and pads each field to two digits.
 */
package com.belvirix.util.common;

/**
 * Durations in seconds as clock text.
 */
public class TimeUtil {

    /** 125 -> "02:05" */
    public static String seconds2MS(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 3725 -> "01:02:05" */
    public static String seconds2HMS(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** 3725 -> "01:02" (hours and minutes) */
    public static String seconds2HM(int seconds) {
        // Leftover seconds are dropped, not rounded: 3599 gives "00:59".
        return String.format("%02d:%02d", seconds / 3600, seconds % 3600 / 60);
    }
}
