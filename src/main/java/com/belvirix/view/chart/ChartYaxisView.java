/*
 * Draws the vertical-axis number labels for the pulse chart in a column one grid cell wide. It
 * writes 17 labels from 210 down to 50 in steps of 10, each centred on a horizontal grid line. The
 * cell sizes are computed in init the same way DetectChartView computes its own, so the labels
 * line up with that grid. init runs only from the AttributeSet constructor, and onMeasure and
 * onDraw read the sizes and paint it sets.
 */
package com.belvirix.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.belvirix.util.common.DisplayUtil;

public class ChartYaxisView extends View {
	//--------父控件高度
	private float viewHeight;
	//--------底端X轴间距
	private float bottomHeight;
	
	//----------OXY轴坐标系
	//--------------格子的高度
	private float laticeHeight;
	//--------------格子的宽度
	private float laticeWidth;
	
	
	//--------------文字的属性
	private float textSize;
	private int textColor;	
	private Paint paint;
	private Context context;
	
	public ChartYaxisView(Context context) {//构造函数
		super(context);
		this.context = context;
	} 
	public ChartYaxisView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.context = context;
		init();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored; the view always reports one cell wide by
		// viewHeight tall.
		setMeasuredDimension((int)laticeWidth, (int)viewHeight);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {//开始画画
		super.onDraw(canvas);
		drawYaxis(canvas);
	}
	
	/**
	 * @param canvas 
	 * 画Y轴坐标文字
	 */
	private void drawYaxis(Canvas canvas){
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		//循环画Y轴上的文字
		for(int i=0;i<17;i++){
			//画text
			int yAxis = 210 - i*10;
			String strYaxis = String.valueOf(yAxis);
			float textWidth = paint.measureText(strYaxis);//文字宽度
			Rect textBounds = new Rect();
			paint.getTextBounds (strYaxis, 0, strYaxis.length(), textBounds );
			float textHeight = textBounds.bottom-textBounds.top;//文字高度
			// Each label is centred horizontally in the cell, and its baseline sits half a text
			// height below grid line i+1, which centres it on that line. For example, i=0 puts
			// "210" on the line at laticeHeight and i=16 puts "50" on the line at 17*laticeHeight,
			// where DetectChartView's curve places those bpm values.
			float startX = (laticeWidth - textWidth )/2;
			float startY = laticeHeight*(i+1)+textHeight/2;
			canvas.drawText(strYaxis, startX, startY, paint);
		}
	}
	
	
	private void init(){
		paint = new Paint();
		
		//OXY坐标系下的Y轴文字
			textSize = DisplayUtil.sp2px(context, 12);
			textColor = Color.parseColor("#999999");
		
				
		//计算xy轴单位距离
		calcXdistance(); 
		calcYdistance();
		
		//计算底端X轴坐标区的高度
		calcBottomHeight();
		//计算View整体高度才能画出下方内容
		calcViewHeight();	
		
	}
	//计算View整体高度才能画出下方内容
	private void calcViewHeight(){
		// The height is 17 grid rows plus the 26dp bottom strip, matching DetectChartView so both
		// views are the same height.
		viewHeight = laticeHeight*17 + bottomHeight;
	}
	//计算X轴单位距离
	private void calcXdistance(){
		// A cell is the screen width divided by 8.5; for example, a 1080 px screen gives about 127
		// px.
		laticeWidth = DisplayUtil.getScreenWidth(context)/8.5f;
	}
	//计算Y轴单位距离
	private void calcYdistance(){
		laticeHeight = DisplayUtil.dip2px(context, 14);
	}
	//计算底端X轴坐标区的高度
	private void calcBottomHeight(){
		bottomHeight = DisplayUtil.dip2px(context, 26);
	}
	
}
