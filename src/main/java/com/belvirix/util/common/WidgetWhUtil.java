package com.belvirix.util.common;

import android.content.Context;

/**
 * Widget sizes: dp to px, as DisplayUtil does it.
 */
public class WidgetWhUtil {

    public static int dip2px(Context context, float dipValue) {
        return DisplayUtil.dip2px(context, dipValue);
    }
}
