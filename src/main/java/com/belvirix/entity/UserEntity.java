/*
 * Holds a user's account and pregnancy profile: ids, names, phone, birthday, due date, gestational
 * week, picture, admin flag, status and timestamps. The accessors read and write fields directly.
 * Several getters return Object even where the field is int or String, so callers receive the same
 * value but must cast it.
 */
package com.belvirix.entity;

public class UserEntity {
	private int userid;
	/**
	 * name and password are typed as Object, so any type is accepted and readers must check what
	 * was stored.
	 */
	private Object name;
	private String nickname;
	private Object password;
	private String phone;
	private String birthday;
	private int babyno;
	private String duedate;
	private int gestationalweeks;
	private String picture;
	private String constellation;
	private int is_admin;
	private int status;
	private String createon;
	private String datemodify;
	private String lastlogintime;
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public Object getName() {
		return name;
	}
	public void setName(Object name) {
		this.name = name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public Object getPassword() {
		return password;
	}
	public void setPassword(Object password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getBabyno() {
		return babyno;
	}
	public void setBabyno(int babyno) {
		this.babyno = babyno;
	}
	public String getDuedate() {
		return duedate;
	}
	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}
	/**
	 * The int field is autoboxed on return, so callers get an Integer typed as Object while the
	 * setter still takes int; is_admin and status behave the same way.
	 */
	public Object getGestationalweeks() {
		return gestationalweeks;
	}
	public void setGestationalweeks(int gestationalweeks) {
		this.gestationalweeks = gestationalweeks;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	/**
	 * Returns the stored String typed as Object; createon and datemodify do the same, so callers
	 * must cast back to String.
	 */
	public Object getConstellation() {
		return constellation;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	public Object getIs_admin() {
		return is_admin;
	}
	public void setIs_admin(int is_admin) {
		this.is_admin = is_admin;
	}
	public Object getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Object getCreateon() {
		return createon;
	}
	public void setCreateon(String createon) {
		this.createon = createon;
	}
	public Object getDatemodify() {
		return datemodify;
	}
	public void setDatemodify(String datemodify) {
		this.datemodify = datemodify;
	}
	public String getLastlogintime() {
		return lastlogintime;
	}
	public void setLastlogintime(String lastlogintime) {
		this.lastlogintime = lastlogintime;
	}

	
}
