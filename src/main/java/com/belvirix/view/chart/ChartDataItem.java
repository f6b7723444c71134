/*
 * Plain holder for one chart sample: an int bpm, an int times and an int isMove, with getters and
 * setters and no validation.
 */
package com.belvirix.view.chart;

public class ChartDataItem {
	private int bpm;
	private int times;
	private int isMove;
	
	public int getBpm() {
		return bpm;
	}
	public void setBpm(int bpm) {
		this.bpm = bpm;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public int getIsMove() {
		return isMove;
	}
	public void setIsMove(int isMove) {
		this.isMove = isMove;
	}
	
	
}
