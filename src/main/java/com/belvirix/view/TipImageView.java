package com.belvirix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a tip page: as wide as it is laid out, and as tall as its background's proportions
 * need, so the picture is not stretched.
 */
public class TipImageView extends ImageView {

	public TipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable background = getBackground();
		if (background != null && background.getIntrinsicWidth() > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width,
					width * background.getIntrinsicHeight() / background.getIntrinsicWidth());
		}
	}
}
