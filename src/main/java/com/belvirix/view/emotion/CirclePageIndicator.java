/*
 * setViewPager makes this view the pager's page-change listener, taking the pager's one listener
 * slot. Other code must therefore pass its own listener through setOnPageChangeListener, and every
 * page event is forwarded to it. mCurrentPage mirrors the pager's selection and chooses the filled
 * dot. Nothing is drawn until a pager with an adapter is set.
 */
package com.belvirix.view.emotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.belvirix.R;

/**
 * A row of dots under a ViewPager, one for each page, the current one filled in the bar colour.
 * It follows the pager itself and hands each page change on to the listener set on it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 3dp converted to pixels.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setColor(context.getResources().getColor(R.color.text_minor));
		mPaintFill.setColor(context.getResources().getColor(R.color.top_bar_bg));
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		// Starts from the pager's current page, so the right dot is filled before any page change.
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the dot diameter plus vertical padding plus 1px. For example, density 2
		// with no padding gives 6 * 2 + 1 = 13px.
		int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		// Dot centres are four radii apart and the row is centred. For example, width 200, 3 dots
		// and radius 3 give a gap of 12, left = (200 - 24) / 2 = 88, and centres at 88, 100 and
		// 112.
		float gap = mRadius * 4;
		float left = (getWidth() - gap * (count - 1)) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a page selection redraws the dots; scroll events are just forwarded.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
