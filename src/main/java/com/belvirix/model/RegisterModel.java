/*
 * Carries the form values as getter and setter pairs with no checks: dates stay strings in
 * whatever format the caller chose, and nothing here validates the SMS code or the mobile number.
 */
package com.belvirix.model;

import java.util.List;

/**
 * What registration and the profile editor send: the user's details and an optional avatar.
 */
public class RegisterModel {

	/**
	 * An int, so it reads 0 until set; babyno behaves the same.
	 */
	private int userid;
	private String nickname;
	private String mobileno;
	private String smsCode;
	private String birthday;
	private String duedate;
	private int babyno;
	/**
	 * Raw image bytes, null unless setImageByteList was called, so readers must handle null.
	 */
	private List<byte[]> imageByteList;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDuedate() {
		return duedate;
	}

	public void setDuedate(String duedate) {
		this.duedate = duedate;
	}

	public int getBabyno() {
		return babyno;
	}

	public void setBabyno(int babyno) {
		this.babyno = babyno;
	}

	public List<byte[]> getImageByteList() {
		return imageByteList;
	}

	public void setImageByteList(List<byte[]> imageByteList) {
		this.imageByteList = imageByteList;
	}
}
