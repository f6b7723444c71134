/*
 * Carries one week's notice: a list of WeekTipEntity tips, the week and day numbers, a DatetoBorn
 * count, and weight and height as doubles. The accessors pass values through unchanged.
 */
package com.belvirix.entity;

import java.util.List;

public class WeekNoticeEntity {
	private List<WeekTipEntity> TipList;

	private int Week;
	private int Day;
	/**
	 * The int and double fields default to 0 until set, so a notice that was never filled in reads
	 * as week 0 with zero weight and height.
	 */
	private int DatetoBorn;
	// 体重
	private double Weight;
	// 身高
	private double Height;

	public List<WeekTipEntity> getTipList() {
		return TipList;
	}
	public void setTipList(List<WeekTipEntity> tipList) {
		TipList = tipList;
	}
	
	public int getWeek() {
		return Week;
	}
	
	public void setWeek(int week) {
		Week = week;
	}
	
	public int getDay() {
		return Day;
	}

	public void setDay(int day) {
		Day = day;
	}
	
	public int getDatetoBorn() {
		return DatetoBorn;
	}
	
	public void setDatetoBorn(int datetoBorn) {
		DatetoBorn = datetoBorn;
	}
	
	public double getWeight() {
		return Weight;
	}
	
	public void setWeight(double weight) {
		Weight = weight;
	}
	
	public double getHeight() {
		return Height;
	}
	public void setHeight(double height) {
		Height = height;
	}
	
}
