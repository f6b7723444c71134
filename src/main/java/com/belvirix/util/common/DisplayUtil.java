/*
 * Each conversion scales by the display density, or by the scaled font density, then adds 0.5
 * before truncating, which rounds positive results. For example, 3dp at density 1.5 gives 4.5 +
 * 0.5 = 5px.
 */
package com.belvirix.util.common;

import android.content.Context;

/**
 * Conversions between px, dp and sp, and the screen's size.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
