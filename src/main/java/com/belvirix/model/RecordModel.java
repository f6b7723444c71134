/*
 * Serializable data holder for a detection or music record, storing most measured values as
 * strings and the rest as ints, with getters and setters that only store and return. Two accessor
 * pairs, getUserId/setUserId and getUserid/setUserid, both read and write the single userId field.
 */
package com.belvirix.model;

import java.io.Serializable;
import java.util.List;

public class RecordModel implements Serializable {

	/**
	 * Fixed serialization version; keep it when adding compatible fields so stored instances still
	 * deserialize.
	 */
	private static final long serialVersionUID = -6625557613526252426L;

	/**
	 * fetalMoveNum, minInterval and maxInterval are strings, so callers must parse them before any
	 * arithmetic; dateTime is likewise text.
	 */
	private String discrimination, dateTime, fetalMoveNum,
			minInterval, maxInterval, musicName;
	private String recordTimeLast, iconUrl;
	/**
	 * imageList is one string, not a collection; any splitting into separate images happens
	 * outside this class.
	 */
	private String imageList, title, location;
	/**
	 * recordTyp and recordId are separate from id, and every int here defaults to 0 when unset.
	 */
	private int averageHr, week, day, id, recordId, recordTyp, userId, circleid;
	/**
	 * Stored by reference; setFileByteList does not copy, so later changes to the passed list show
	 * through this object.
	 */
	private List<byte[]> fileByteList;
	private boolean isPublishQuanzi;

	public List<byte[]> getFileByteList() {
		return fileByteList;
	}

	public void setFileByteList(List<byte[]> fileByteList) {
		this.fileByteList = fileByteList;
	}

	public int getCircleid() {
		return circleid;
	}

	public void setCircleid(int circleid) {
		this.circleid = circleid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Alias of getUserId over the same field.
	 */
	public int getUserid() {
		return userId;
	}

	/**
	 * Alias of setUserId; a value set through either setter is returned by both getters.
	 */
	public void setUserid(int userId) {
		this.userId = userId;
	}

	public boolean isPublishQuanzi() {
		return isPublishQuanzi;
	}

	public void setPublishQuanzi(boolean isPublishQuanzi) {
		this.isPublishQuanzi = isPublishQuanzi;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getRecordTyp() {
		return recordTyp;
	}

	public void setRecordTyp(int recordTyp) {
		this.recordTyp = recordTyp;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getRecordTimeLast() {
		return recordTimeLast;
	}

	public void setRecordTimeLast(String recordTimeLast) {
		this.recordTimeLast = recordTimeLast;
	}

	public int getAverageHr() {
		return averageHr;
	}

	public void setAverageHr(int averageHr) {
		this.averageHr = averageHr;
	}

	public String getDiscrimination() {
		return discrimination;
	}

	public void setDiscrimination(String discrimination) {
		this.discrimination = discrimination;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getFetalMoveNum() {
		return fetalMoveNum;
	}

	public void setFetalMoveNum(String fetalMoveNum) {
		this.fetalMoveNum = fetalMoveNum;
	}

	public String getMinInterval() {
		return minInterval;
	}

	public void setMinInterval(String minInterval) {
		this.minInterval = minInterval;
	}

	public String getMaxInterval() {
		return maxInterval;
	}

	public void setMaxInterval(String maxInterval) {
		this.maxInterval = maxInterval;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getImageList() {
		return imageList;
	}

	public void setImageList(String imageList) {
		this.imageList = imageList;
	}

}
