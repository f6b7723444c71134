/*
 * A horizontal side-menu row: a 30 dp icon, then a white 16 sp title, centred vertically inside 10
 * dp padding.
 */
package com.belvirix.view.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.util.common.DisplayUtil;

/**
 * One entry of the side menu: an icon and a title.
 */
public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtil.dip2px(context, 10);
        setPadding(pad, pad, pad, pad);
        // Clickable, so the row takes taps itself and click listeners set on it fire.
        setClickable(true);

        ImageView iv = new ImageView(context);
        iv.setImageResource(icon);
        addView(iv, new LayoutParams(DisplayUtil.dip2px(context, 30), DisplayUtil.dip2px(context, 30)));

        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The 12 dp left padding is the only gap between the icon and the title.
        tv.setPadding(DisplayUtil.dip2px(context, 12), 0, 0, 0);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
