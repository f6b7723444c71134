/*
 * Holds one record of move data, click counts and interval limits in Serializable fields, each
 * with a getter and setter that only store and return. Fields are scattered between the methods,
 * which Java ignores, so each accessor pair works the same wherever its field sits. No setter
 * validates or relates fields, so values such as the click counts or interval bounds stay exactly
 * as callers set them.
 */
package com.belvirix.model;

import java.io.Serializable;
import java.util.List;

public class MoveRecordModel implements Serializable {
	/**
	 * Checked by Java serialization on read; a change makes move records serialized earlier fail
	 * to load.
	 */
	private static final long serialVersionUID = -5887138407752475150L;
	private int id;
	private int userid;
	private String title;
	/**
	 * Raw long; no conversion happens between setDateTime and getDateTime.
	 */
	private long dateTime;
	private int week;
	private int dayPlus;
	private String content;
	private String location;


	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStrMoveDatas() {
		return strMoveDatas;
	}

	public void setStrMoveDatas(String strMoveDatas) {
		this.strMoveDatas = strMoveDatas;
	}

	/**
	 * Kept as one String. This class neither parses nor builds it, so its format rests with
	 * whoever sets it.
	 */
	private String strMoveDatas;
	private String wavFileUrl;
	private String rawFileUrl;
	private int duration;
	private int circleid;
	private String recordText;
	private int averageFetalHeart;
	/**
	 * Stored by reference without copying, so serializing the record needs the list it holds to be
	 * serializable.
	 */
	private List<byte[]> fileByteList;
	private boolean isPublishQuanzi;
	public long getMaxInterval() {
		return maxInterval;
	}

	public void setMaxInterval(long maxInterval) {
		this.maxInterval = maxInterval;
	}

	/**
	 * A long here, while FetalTypeModel keeps its interval fields as doubles. Copying a double
	 * into this field needs a cast, and the cast drops the fraction.
	 */
	private long maxInterval;
	public long getMinInterval() {
		return minInterval;
	}

	public void setMinInterval(long minInterval) {
		this.minInterval = minInterval;
	}

	private long minInterval;
	public int getValidClick() {
		return validClick;
	}

	public void setValidClick(int validClick) {
		this.validClick = validClick;
	}

	public int getTotalClick() {
		return totalClick;
	}

	public void setTotalClick(int totalClick) {
		this.totalClick = totalClick;
	}

	/**
	 * validClick and totalClick are independent, and nothing stops validClick from exceeding
	 * totalClick.
	 */
	private int validClick;
	private int totalClick;

	/**
	 * Static accessor that returns the fixed serialization constant and needs no instance.
	 */
	public static long getSerialversionUID() {
		return serialVersionUID;
	}
	
	public String getWavFileUrl() {
		return wavFileUrl;
	}
	public void setWavFileUrl(String wavFileUrl) {
		this.wavFileUrl = wavFileUrl;
	}
	public String getRawFileUrl() {
		return rawFileUrl;
	}
	public void setRawFileUrl(String rawFileUrl) {
		this.rawFileUrl = rawFileUrl;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public int getDayPlus() {
		return dayPlus;
	}
	public void setDayPlus(int dayPlus) {
		this.dayPlus = dayPlus;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserid() {
		return userid;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRecordText() {
		return recordText;
	}
	public void setRecordText(String recordText) {
		this.recordText = recordText;
	}
	public int getCircleid() {
		return circleid;
	}
	public void setCircleid(int circleid) {
		this.circleid = circleid;
	}
	public int getAverageFetalHeart() {
		return averageFetalHeart;
	}
	public void setAverageFetalHeart(int averageFetalHeart) {
		this.averageFetalHeart = averageFetalHeart;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<byte[]> getFileByteList() {
		return fileByteList;
	}
	public void setFileByteList(List<byte[]> fileByteList) {
		this.fileByteList = fileByteList;
	}
	public boolean isPublishQuanzi() {
		return isPublishQuanzi;
	}
	public void setPublishQuanzi(boolean isPublishQuanzi) {
		this.isPublishQuanzi = isPublishQuanzi;
	}
}
