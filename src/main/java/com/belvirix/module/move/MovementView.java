/*
 * Draws timestamps as dots on a horizontal line across the middle of the view, with each dot
 * labelled by its time. Values go into a MoveDataCollector through addData or setDataArray. Both
 * then lay the view out to the data's span plus padding on each side, re-measure and invalidate,
 * and onMeasure reports the same width. The scale maps one hour onto the screen width minus
 * padding, so spans longer than an hour make the view wider than the screen.
 */
package com.belvirix.module.move;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belvirix.R;
import com.belvirix.util.common.DateTimeUtil;

public class MovementView extends View {

	private float mPadding = 30;

	private int mWidth; // 屏幕宽度

	private int mTextSize; // 文字大小

	private float mTimeWidth;// 时间文字宽度

	private int mStrokeWidth; // 画笔宽度

	private int mBigCircleRadius; // 打点半径

	private int mSmallCircleRadius;

	private Paint mPaint;

	private Paint mBluePaint;

	private Paint mTextPaint;

	private float mPerWidth;// 每毫秒所占宽度

	private MoveDataCollector moveDataCollector;

	private Context mContext;

	public MovementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public MovementView(Context context) {
		super(context, null);
		mContext = context;
		init();
	}

	private void init() {
		WindowManager manage = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manage.getDefaultDisplay();
		mTextSize = getResources().getDimensionPixelOffset(
				R.dimen.move_text_size);
		mStrokeWidth = getResources().getDimensionPixelOffset(
				R.dimen.move_stroke_width);
		mPadding = getResources().getDimensionPixelOffset(R.dimen.move_padding);
		mBigCircleRadius = getResources().getDimensionPixelOffset(
				R.dimen.move_bigcircle_radius);
		mSmallCircleRadius = getResources().getDimensionPixelOffset(
				R.dimen.move_smallcircle_radius);
		moveDataCollector = new MoveDataCollector();
		mWidth = display.getWidth();
		// Uses the resource padding from before the label adjustment below. Example: a 1080 px
		// display with 30 px padding gives 1020 / 3,600,000 ≈ 0.000283 px per ms, so points 30
		// minutes apart sit 510 px apart.
		mPerWidth = ((float) mWidth - mPadding * 2) / 3600 / 1000; //60*60*1000,小时所占毫秒数

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(getResources().getColor(R.color.move_inner_dot));
		mPaint.setStrokeWidth(mStrokeWidth);

		mBluePaint = new Paint();
		mBluePaint.setAntiAlias(true);
		mBluePaint.setColor(getResources().getColor(R.color.move_inner_dot));

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(getResources().getColor(R.color.move_inner_dot));
		mTextPaint.setStrokeWidth(mStrokeWidth);
		mTextPaint.setTextSize(mTextSize);

		mTimeWidth = mTextPaint.measureText("00:00");
		// Adds half a label width so that the first label, centred on the first dot, still starts
		// inside the view.
		mPadding += mTimeWidth / 2;

		this.setWillNotDraw(false);
	}

	private void drawMoveLine(Canvas canvas, float start, float end) {
		canvas.drawLine(start, getHeight() / 2, end, getHeight() / 2.0F, mPaint);
	}

	private void drawMovePoint(Canvas canvas) {
		// The first entry is the origin: its dot sits at mPadding, and every later x is mPadding
		// plus mPerWidth times that entry's offset from the first.
		canvas.drawCircle(mPadding, getHeight() / 2, mBigCircleRadius, mPaint);
		canvas.drawCircle(mPadding, getHeight() / 2, mSmallCircleRadius,
				mBluePaint);
		drawMoveTime(canvas, moveDataCollector.getFirstData(), mPadding
				- mTimeWidth / 2, true);
		for (int i = 1; i < moveDataCollector.dataSize(); i++) {
			canvas.drawCircle(
					mPadding
							+ mPerWidth
							* (moveDataCollector.getCurrentData(i) - moveDataCollector
									.getFirstData()), getHeight() / 2,
					mBigCircleRadius, mPaint);
			canvas.drawCircle(
					mPadding
							+ mPerWidth
							* (moveDataCollector.getCurrentData(i) - moveDataCollector
									.getFirstData()), getHeight() / 2,
					mSmallCircleRadius, mPaint);
			// Joins the previous dot to this one, pulling each end inward by the difference
			// between the two radii.
			drawMoveLine(
					canvas,
					mPadding
							+ mPerWidth
							* (moveDataCollector.getCurrentData(i - 1) - moveDataCollector
									.getFirstData()) + (mBigCircleRadius
							- mSmallCircleRadius),
					mPadding
							+ mPerWidth
							* (moveDataCollector.getCurrentData(i) - moveDataCollector
									.getFirstData()) - (mBigCircleRadius
							- mSmallCircleRadius));
			// Repaints the inner circle with mBluePaint on top of the line just drawn.
			canvas.drawCircle(
					mPadding
							+ mPerWidth
							* (moveDataCollector.getCurrentData(i) - moveDataCollector
									.getFirstData()), getHeight() / 2,
					mSmallCircleRadius, mBluePaint);
			long time = moveDataCollector.getCurrentData(i);
			float x = mPadding
					+ mPerWidth
					* (moveDataCollector.getCurrentData(i) - moveDataCollector
							.getFirstData()) - mTimeWidth / 2;
			// Labels alternate so that neighbouring ones are less likely to overlap: even indexes,
			// including the first entry at 0, go above the line and odd ones below.
			if (i % 2 == 0) {
				drawMoveTime(canvas, time, x, true);
			} else {
				drawMoveTime(canvas, time, x, false);
			}
		}
	}

	private void drawMoveTime(Canvas canvas, long time, float x, boolean flag) {
		float y;
		if (flag) {
			// A label above has its baseline 1.2 text sizes over the centre; a label below sits 2
			// text sizes under it, leaving room for the text height.
			y = getHeight() / 2.0F - mTextSize * 1.2F;
		} else {
			y = getHeight() / 2.0F + mTextSize * 2.0F;
		}
		canvas.drawText(DateTimeUtil.parseMillisToHourMinit(time), x, y,
				mTextPaint);
	}

	public void addData(long data) {
		moveDataCollector.addData(data);
		this.setBackgroundColor(0);
		// Keeps the height and sets the width to the data span plus padding on both sides, then
		// measures and redraws to include the new entry.
		this.layout(0, 0, (int) (2 * mPadding + getMoveWidth()), getHeight());
		this.measure(0, 0);
		invalidate();
	}

	/**
	 * Returns the live collector, so changes made through it neither relayout nor redraw the view.
	 */
	public MoveDataCollector getDataList() {
		return moveDataCollector;
	}

	public long getFirstData() {
		return moveDataCollector.getFirstData();
	}

	public long getLastData() {
		return moveDataCollector.getLastData();
	}

	/**
	 * Returns the largest gap between consecutive entries. Example: entries 0, 60000 and 180000
	 * give gaps of 60000 and 120000, so the result is 120000. One entry or none gives 0.
	 */
	public long getMaxTime() {
		long max = 0;
		if (moveDataCollector.dataSize() == 1) {
			return 0;
		}
		for (int i = 1; i < moveDataCollector.dataSize(); i++) {
			max = Math.max(
					max,
					(moveDataCollector.getCurrentData(i) - moveDataCollector
							.getCurrentData(i - 1)));
		}
		return max;
	}

	/**
	 * Returns the smallest consecutive gap, which is 60000 for the example above. With zero
	 * entries the loop never runs, so Long.MAX_VALUE comes back.
	 */
	public long getMinTime() {
		long min = Long.MAX_VALUE;

		if (moveDataCollector.dataSize() == 1) {
			return 0;
		}
		for (int i = 1; i < moveDataCollector.dataSize(); i++) {
			min = Math.min(
					min,
					(moveDataCollector.getCurrentData(i) - moveDataCollector
							.getCurrentData(i - 1)));
		}

		return min;
	}

	public float getMoveWidth() {
		if (!moveDataCollector.isEmpty()) {
			return mPerWidth
					* (moveDataCollector.getLastData() - moveDataCollector
							.getFirstData());
		}
		return 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (canvas != null) {
			if (!moveDataCollector.isEmpty()) {
				drawMovePoint(canvas);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When there is data, the width is the span plus padding on both sides whatever the
		// parent's width spec says; the height always follows the spec.
		if (!moveDataCollector.isEmpty()) {
			setMeasuredDimension(View.MeasureSpec.getSize(Math
					.round(getMoveWidth() + 2 * mPadding)), View.MeasureSpec
					.getSize(heightMeasureSpec));
		} else {
			setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
					View.MeasureSpec.getSize(heightMeasureSpec));
		}
	}

	/**
	 * Appends each comma-separated decimal value to the existing entries without clearing them,
	 * and Long.valueOf throws NumberFormatException on any piece that is not a number. Null or
	 * empty input changes nothing, including the layout.
	 */
	public void setDataArray(String array) {
		if (array != null && !array.equals("")) {
			String[] strs = array.split(",");
			for (int i = 0; i < strs.length; i++) {
				moveDataCollector.addData(Long.valueOf(strs[i]));
			}
			this.layout(0, 0, (int) (2 * mPadding + getMoveWidth()), getHeight());
			this.measure(0, 0);
			invalidate();
		}
	}
}
