/*
 * Serializable data holder for a music record: plain fields with getters and setters, with no
 * validation and no logic beyond storing and returning values, so any mix of set and unset fields
 * is possible.
 */
package com.belvirix.model;

import java.io.Serializable;
import java.util.List;

public class MusicRecordModel implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible;
	 * changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -4144380342336720028L;

	/**
	 * Static accessor for the constant; the value is the same for every instance.
	 */
	public static long getSerialversionUID() {
		return serialVersionUID;
	}

	private int recordType;
	private String musicName, location, mp3FileUrl, title, content;
	/**
	 * dateTime is a long here, while RecordModel keeps its dateTime as a String, so moving
	 * between the two needs an explicit parse or format.
	 */
	private long dateTime;
	/**
	 * Int fields default to 0 when never set, so a stored 0 cannot be told apart from an unset
	 * value.
	 */
	private int week, dayPlus, id, userid, duration, circleid,
			averageFetalHeart;
	/**
	 * Held by reference as set; the list and its arrays are written out with the object when
	 * serialized, so large file contents enlarge the serialized form.
	 */
	private List<byte[]> fileByteList;
	/**
	 * The field name begins with is, and the accessors isPublishQuanzi and setPublishQuanzi drop
	 * it, giving a bean property named publishQuanzi.
	 */
	private boolean isPublishQuanzi;
	private boolean isNeedUploadFile;

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMp3FileUrl() {
		return mp3FileUrl;
	}

	public void setMp3FileUrl(String mp3FileUrl) {
		this.mp3FileUrl = mp3FileUrl;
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

	public boolean isNeedUploadFile() {
		return isNeedUploadFile;
	}

	public void setNeedUploadFile(boolean isNeedUploadFile) {
		this.isNeedUploadFile = isNeedUploadFile;
	}
}
