/*
 * Pulse chart that keeps bpm samples plus the indexes of samples marked as movement. It draws a
 * shaded band, a grid, minute labels, a line through the samples and a footprint bitmap at each
 * marked sample. Every add or reset call goes through updateChart, which recomputes the width from
 * the sample count, then lays out, measures and invalidates the view at that size. The vertical
 * mapping is y = chartHeight*(220-bpm)/170, and sample i sits at laticeWidth/2 + i*laticeWidth/8,
 * so eight samples fill one cell. The sizes, paint and bitmap come from init, which runs only from
 * the AttributeSet constructor.
 */
package com.belvirix.view.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvirix.R;
import com.belvirix.util.common.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class DetectChartView extends View {
	/**
	 * Samples in arrival order; a sample's index fixes its x position.
	 */
	private List<Integer> bpmList = new ArrayList<Integer>();
	/**
	 * Holds indexes into bpmList, not bpm values; the same index can appear more than once.
	 */
	private List<Integer> moveList = new ArrayList<Integer>();


	//--------父控件宽度，高度
	private float viewWidth;
	private float viewHeight;
	//--------底端X轴间距
	private float bottomHeight;
	
	//----------OXY轴坐标系
	//--------------格子的高度
	private float laticeHeight;
	//--------------格子的宽度
	private float laticeWidth;
	//--------------坐标高度
	private float chartHeight;
	
	//--------------格子线属性
	private float lineWidth;
	private int lineColor;
	//--------------文字的属性
	private float textSize;
	private int textColor;
	//--------------曲线的属性
	private int curveWidth;
	private int curveColor;
	//--------------底层正常脉率标识背景
	private int normalBpmColor;
	//----------------绘制工具
	private Paint paint;
	private Context context;
	private Bitmap mFootBmp;
	
	public DetectChartView(Context context) {//构造函数
		super(context);
		this.context = context;
	} 
	public DetectChartView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		this.context = context;
		init();
	}
	//添加脉搏数据
	public void addData(int bpm, boolean isMove) {
		bpmList.add(bpm);
		// Records the index of the sample just added; for example, the third sample is recorded as
		// index 2.
		if (isMove) {
			if(bpmList.size() > 0){
				moveList.add(bpmList.size()-1);
			}else{
				moveList.add(0);
			}
		}
		updateChart();
	}
	//添加脉搏数据
	public void addData(int bpm) {
		bpmList.add(bpm);
		updateChart();
	}
	
	//添加运动标记
	public void addFootprint() {
		// Marks the latest existing sample. With no samples nothing is recorded, but the chart
		// still refreshes.
		if(bpmList.size() > 0){
			moveList.add(bpmList.size()-1);
		}
		updateChart();
	} 
	//重置
	public void resetChart() {
		// Clearing both lists makes calcViewWidth fall back to the plain screen width.
		bpmList.clear();
		moveList.clear();
		updateChart();
	}
	//更新绘图
	private void updateChart(){
		//计算宽度
		calcViewWidth();
		// layout and measure are called directly with the new size so the width changes at once.
		// measure(0,0) passes unspecified specs, which onMeasure ignores anyway.
		layout(0, 0, (int)viewWidth, (int)viewHeight);
		measure(0, 0);
		invalidate();	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int)viewWidth, (int)viewHeight);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {//开始画画
		super.onDraw(canvas);
		// The call order sets the stacking: the band at the bottom, then the grid and labels, then
		// the curve, with footprints on top.
		drawNormalBpmBg(canvas);
		drawHorizontalLines(canvas);
		drawVerticalLines(canvas);
		drawXaxis(canvas);
		drawCurve(canvas);
		drawFootprint(canvas);
	}
	
	/**
	 * @param canvas 
	 * 画多个footprint
	 */
	private void drawFootprint(Canvas canvas){		
		int moveSize = moveList.size();
		float xOffset = laticeWidth*0.5f;//起始点偏移量
		float xDotDistance = laticeWidth/8f;//点数据间距
		float dotX = 0;float dotY = 0;
		//画脚印标记
		if(bpmList.size() > 0 && moveSize > 0){
			for(int i =0;i<moveSize;i++){
				int dataIndex = moveList.get(i); //记录脚印的位置
				// The footprint uses the same x and y mapping as drawCurve, so each mark lands on
				// its sample; the bitmap's corner is placed 12 px left of and above that point.
				dotX = xOffset+dataIndex*xDotDistance; 
				dotY = chartHeight*((float)(220-bpmList.get(dataIndex))/170f);
				float startX = dotX - 12;
				float startY = dotY - 12;
				canvas.drawBitmap(mFootBmp, startX, startY, paint);
			}
		}
	}
	
	/**
	 * @param canvas 
	 * 画多个曲线点
	 */
	private void drawCurve(Canvas canvas){
		paint.setAntiAlias(true);
		paint.setColor(curveColor);//画笔颜色
		paint.setStrokeWidth(curveWidth);
		int dataSize = bpmList.size();
		float xOffset = laticeWidth*0.5f;//起始点偏移量
		float xDotDistance = laticeWidth/8f;//点数据间距
		float preDotX = 0;float preDotY = 0;float dotX = 0;float dotY = 0;
		//画曲线
		for(int i =0;i<dataSize;i++){
			dotX = xOffset+i*xDotDistance;
			// With chartHeight = 17 rows, bpm 220 maps to y=0, bpm 135 to half of chartHeight, and
			// bpm 50 to chartHeight, the lowest grid line.
			dotY = chartHeight*((float)(220-bpmList.get(i))/170f);
			// A previous point of (0,0) means "no point yet". The first sample only seeds the
			// start, and each later sample draws a segment from its predecessor, so fewer than two
			// samples draw nothing.
			if(preDotX==0 && preDotY==0){//第一次
				preDotX = dotX;
				preDotY = dotY;
			}else{
				canvas.drawLine(preDotX, preDotY, dotX, dotY, paint);
				preDotX = dotX;
				preDotY = dotY;
			}
		}
	}
	/**
	 * @param canvas 
	 * 画X轴坐标文字,每3格标注一次分钟数
	 */
	private void drawXaxis(Canvas canvas){
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// Counts whole cells across the width; a screen-width view gives (int)8.5 = 8.
		int lines = (int)(viewWidth/laticeWidth);
		float yOffset = 0;
		float xOffset = laticeWidth*0.5f;
		//循环画X轴上的文字
		for(int i=3;i<lines;i=i+3){//得3的倍数
			int xAxis = i/3;
			String strXaxis = String.valueOf(xAxis)+"min";
			float textWidth = paint.measureText(strXaxis);//文字宽度
			Rect textBounds = new Rect();
			paint.getTextBounds (strXaxis, 0, strXaxis.length(), textBounds );
			float textHeight = textBounds.bottom-textBounds.top;//文字高度
			float startX = laticeWidth*i + xOffset - textWidth/2;
			float startY = chartHeight + yOffset +bottomHeight/2+textHeight/2;
			canvas.drawText(strXaxis, startX, startY, paint);
		}
	}
	
	
	/**
	 * @param canvas 
	 * 画纵向的格子
	 */
	private void drawVerticalLines(Canvas canvas){
		paint.setAntiAlias(true);
		paint.setColor(lineColor);//画笔颜色
		paint.setStrokeWidth(lineWidth);
		float offsetX = laticeWidth*0.5f;
		// The vertical lines start half a cell in, matching the first sample's x, and run from row
		// 1 to row 17.
		int lines = (int)(viewWidth/laticeWidth);
		for(int i=0;i<lines;i++){
			float startX = offsetX + laticeWidth*i;
			float startY = laticeHeight;
			float stopX = offsetX + laticeWidth*i;
			float stopY = laticeHeight*17;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
	}
	
	/**
	 * @param canvas 
	 * 画横向的格子
	 */
	private void drawHorizontalLines(Canvas canvas){
		paint.setAntiAlias(true);
		paint.setColor(lineColor);//画笔颜色
		paint.setStrokeWidth(lineWidth);
		// Draws 17 horizontal lines at rows 1 to 17 across the full width; the strip above row 1
		// has no line.
		for(int i=1;i<18;i++){
			float startX = 0;
			float startY = laticeHeight*i;
			float stopX = viewWidth;
			float stopY = laticeHeight*i;
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
	}
	
	/**
	 * @param canvas 
	 * 画正常脉率底层标识
	 */
	private void drawNormalBpmBg(Canvas canvas){
		paint.setAntiAlias(true);
		paint.setColor(normalBpmColor);//画笔颜色
		paint.setStyle(Paint.Style.FILL);
		// The band covers rows 6 to 10, which the curve's mapping places at bpm 160 and bpm 120.
		RectF rectf = new RectF(0,laticeHeight*6,
				viewWidth,laticeHeight*10);
		canvas.drawRect(rectf, paint);
	}
	
	//计算数据点，算View总长度
	private void calcViewWidth(){
		// Up to 64 samples fit within the screen width, since 64 samples span 8 cells. Beyond
		// that, one cell is added for every 8 extra samples, rounded up; for example, 70 samples
		// gives ceil(6/8) = 1 extra cell.
		if (bpmList.size() <= 64) {//预设屏幕64个点
			viewWidth = DisplayUtil.getScreenWidth(context);
		}else{
			//计算数据多出多少，才增加控件
			int externalLatices = (int)Math.ceil( ( (double)bpmList.size()-64.0 ) /8.0);//8点一大格 1点0.5小格				
			viewWidth = DisplayUtil.getScreenWidth(context)+(externalLatices*laticeWidth);//屏幕+数据
		}	
	}
	
	
	/**
	 * The order matters: calcViewWidth needs laticeWidth, and calcChartHeight and calcViewHeight
	 * need laticeHeight and bottomHeight, so those are computed first.
	 */
	private void init(){
		paint = new Paint();
		//初始化字体大小等
		initSizeColor();		
		//计算xy轴单位距离
		calcXdistance(); 
		calcYdistance();
		
		//计算底端X轴坐标区的高度
		calcBottomHeight();
		//计算XY坐标轴高度
		calcChartHeight();
		//计算View整体宽度
		calcViewWidth();	
		//计算View整体高度才能画出下方内容
		calcViewHeight();
		//初始化脚印
		initFootBmp();
	}
	
	private void initFootBmp(){
		// Decoded once here and reused for every footprint mark.
		mFootBmp = BitmapFactory.decodeResource(getResources(), R.drawable.footprint);
	}
	
	private void initSizeColor(){
		
		//OXY坐标系下的X轴
		textSize = DisplayUtil.sp2px(context, 14); 
		textColor = Color.parseColor("#999999");
		//格子的粗细颜色
		lineWidth = DisplayUtil.dip2px(context, 1);
		lineColor = Color.parseColor("#FBDFE6");
		//底层正常脉率标识
		normalBpmColor = Color.parseColor("#CDFF99");
		//曲线粗细颜色
		curveWidth = DisplayUtil.dip2px(context, 2);
		curveColor = Color.parseColor("#DDA51A");
		
	}
	//计算View整体高度才能画出下方内容
	private void calcViewHeight(){
		viewHeight = laticeHeight*17 + bottomHeight;
	}
	//计算XY轴坐标的高度
	private void calcChartHeight(){
		lineWidth = DisplayUtil.dip2px(context, 1);
		chartHeight = laticeHeight*17;
	}
	//计算X轴单位距离
	private void calcXdistance(){
		// A cell is the screen width divided by 8.5, matching ChartYaxisView so the two views'
		// cells line up.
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
