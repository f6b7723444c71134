/*
 * Groups a UserEntity with week and day numbers and a list of untyped tips. The accessors store
 * and return references unchanged, so readers must cast each list element themselves.
 */
package com.belvirix.entity;

import java.util.List;

public class UpdateInfoEntity {

	private UserEntity User;
	private int Week;
	private int Day;
	private List<Object> TipList;
	public UserEntity getUser() {
		return User;
	}
	public void setUser(UserEntity user) {
		User = user;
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
	public List<Object> getTipList() {
		return TipList;
	}
	public void setTipList(List<Object> tipList) {
		TipList = tipList;
	}
	
	
}
