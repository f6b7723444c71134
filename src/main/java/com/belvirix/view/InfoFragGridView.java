/*
 * A GridView that overrides only measuring; the constructors pass straight through to GridView.
 */
package com.belvirix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as high as all its rows, for use inside a scrolling page.
 */
public class InfoFragGridView extends GridView {

    public InfoFragGridView(Context context) {
        super(context);
    }

    public InfoFragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfoFragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST height lets GridView measure every row, instead of fitting the
        // parent and scrolling. Integer.MAX_VALUE >> 2 still fits in a MeasureSpec's size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
