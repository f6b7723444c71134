/*
 * Holds one record as Serializable fields with plain getters and setters that store and return
 * values unchanged. Audio is referenced by three separate path fields, for wav, mp3 and raw files,
 * and nothing here keeps them consistent. The isNeedUploadFile flag and the recordType code are
 * stored as given, and callers decide which values matter.
 */
package com.belvirix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 *
 * 		用于胎心兔叽记录的构造对象
 *
 */
public class HrRecordModel implements Serializable {
	/**
	 * Java serialization compares this value on read, so altering it makes records serialized
	 * earlier unreadable.
	 */
	private static final long serialVersionUID = -5887138407752475150L;
	private int id;
	private int userid;
	private String title;
	/**
	 * Raw long with no unit handling here; the getter returns exactly what was set.
	 */
	private long dateTime;
	/**
	 * week and dayPlus are separate ints with no range checks, so the class accepts any pair.
	 */
	private int week;
	private int dayPlus;
	private String content;
	private String strBmpDatas;
	private String wavFileUrl;
	private String mp3FileUrl;
	private String rawFileUrl;
	private int duration;
	private int circleid;
	private String recordText;
	private int averageFetalHeart;
	/**
	 * Held by reference, since the setter does not copy. Callers sharing the list see each other's
	 * changes, and serializing needs a serializable list.
	 */
	private List<byte[]> fileByteList;
	private boolean isPublishQuanzi;
	private String location;
	/**
	 * Defaults to false, so a new record reports that no file upload is needed until
	 * setNeedUploadFile(true) runs.
	 */
	private boolean isNeedUploadFile;
	/**
	 * A bare int with no constants defined in this class; it stays zero until setRecordType runs.
	 */
	private int recordType;

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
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

	public String getStrBmpDatas() {
		return strBmpDatas;
	}
	public void setStrBmpDatas(String strBmpDatas) {
		this.strBmpDatas = strBmpDatas;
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
	/**
	 * Static, so it can be read without an instance; it returns the fixed serialization constant.
	 */
	public static long getSerialversionUID() {
		return serialVersionUID;
	}
	public boolean isNeedUploadFile() {
		return isNeedUploadFile;
	}
	public void setNeedUploadFile(boolean isNeedUploadFile) {
		this.isNeedUploadFile = isNeedUploadFile;
	}
}
