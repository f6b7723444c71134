/*
 * Holds one record in fields with matching getters and setters that only store and return values,
 * with no validation or derived results. Most fields are protected, so a subclass can read and
 * write them directly and skip the setters. isUploaded and fileByteList are private and reachable
 * only through their accessors. The class is Serializable, so every field, including any list
 * placed in fileByteList, must be serializable when an instance is written. Unset fields keep Java
 * defaults: zero, false or null.
 */
package com.belvirix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 
 *         胎教结构实体对象：服务器端统一
 * 
 */
public class FetalTypeModel implements Serializable {
	/**
	 * Protected rather than private, so subclasses see it; changing the value breaks reading of
	 * instances serialized under the old one.
	 */
	protected static final long serialVersionUID = 2099666130227562997L;
	protected int id;// 服务器端唯一标识
	/**
	 * fromType is a bare int, and this class defines no allowed values, so any int is stored as
	 * given.
	 */
	protected int fromType;
	protected int contentid;// 服务器端听歌识曲对应“contentid”
	protected String createon;
	/**
	 * A double, unlike the int duration fields of the other models in this package, so fractional
	 * values survive storage.
	 */
	protected double duration;// 120,
	protected String content;// "",
	protected String dataname;// "1.dat",
	protected String datemodify;
	protected String description;// "1",
	protected String fetalrecord;// "",
	protected String fileurl;
	protected String iconname;// "1.png",
	protected String iconurl;
	protected int sort;// 0,
	protected int status;// 0,
	/**
	 * Stored independently of truenumber; no setter checks one against the other.
	 */
	protected int clicknumber; // 该胎教历史上被点击的总次数（包含无效点击）
	protected String title;
	protected String txt; // 胎教名称
	protected String musicname;// "1.mp3",
	protected String voiceurl;
	protected int categoryid;// 胎教分类ID
	protected int truenumber;// 1,
	protected int user_id;// 0,
	/**
	 * gestationalweeks and gestationalday are separate ints, and no code here rolls extra days
	 * into weeks, so any normalising is left to callers.
	 */
	protected int gestationalweeks;// 35,
	protected int gestationalday;// 3,
	/**
	 * maxinterval and mininterval are set separately, and nothing here checks that the minimum
	 * stays below the maximum.
	 */
	protected double maxinterval;// 1.4742,
	protected double mininterval;// 0.7281,
	protected int averageHr;// 120 单位：bpm
	protected String location;
	protected boolean isPublishQuanzi;
	protected int circleId;

	/**
	 * Private, unlike the surrounding protected fields, so subclasses must go through isUploaded
	 * and setUploaded.
	 */
	private boolean isUploaded; // 是否已上传还是本地Local

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public String getContent() {
		return content;
	}

	public String getDataname() {
		return dataname;
	}

	public String getDatemodify() {
		return datemodify;
	}

	public String getDescription() {
		return description;
	}

	public String getFetalrecord() {
		return fetalrecord;
	}

	public String getFileurl() {
		return fileurl;
	}

	public String getIconname() {
		return iconname;
	}

	public String getIconurl() {
		return iconurl;
	}

	public int getId() {
		return id;
	}

	public int getSort() {
		return sort;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getMusicname() {
		return musicname;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public int getClicknumber() {
		return clicknumber;
	}

	public int getTruenumber() {
		return truenumber;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getGestationalweeks() {
		return gestationalweeks;
	}

	public int getGestationalday() {
		return gestationalday;
	}

	public double getMaxinterval() {
		return maxinterval;
	}

	public double getMininterval() {
		return mininterval;
	}

	public int getAverageHr() {
		return averageHr;
	}

	/**
	 * Declared between methods; Java gives that position no meaning, so it behaves like the other
	 * protected fields.
	 */
	protected String fileLocalPath;

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * Read and written only by the accessors just above, and null until setShareUrl runs.
	 */
	protected String shareUrl;

	public int getContentid() {
		return contentid;
	}

	public boolean isPublishQuanzi() {
		return isPublishQuanzi;
	}

	public void setPublishQuanzi(boolean isPublishQuanzi) {
		this.isPublishQuanzi = isPublishQuanzi;
	}

	public int getCircleId() {
		return circleId;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public void setContentid(int contentid) {
		this.contentid = contentid;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	// Getter && Setter
	public String getCreateon() {
		return createon;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setCreateon(String createon) {
		this.createon = createon;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDataname(String dataname) {
		this.dataname = dataname;
	}

	public void setDatemodify(String datemodify) {
		this.datemodify = datemodify;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFetalrecord(String fetalrecord) {
		this.fetalrecord = fetalrecord;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIconname(String iconname) {
		this.iconname = iconname;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}

	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}

	public void setClicknumber(int clicknumber) {
		this.clicknumber = clicknumber;
	}

	public void setTruenumber(int truenumber) {
		this.truenumber = truenumber;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setGestationalweeks(int gestationalweeks) {
		this.gestationalweeks = gestationalweeks;
	}

	public void setGestationalday(int gestationalday) {
		this.gestationalday = gestationalday;
	}

	public void setMaxinterval(double maxinterval) {
		this.maxinterval = maxinterval;
	}

	public void setMininterval(double mininterval) {
		this.mininterval = mininterval;
	}

	public void setAverageHr(int averageHr) {
		this.averageHr = averageHr;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	// /////////////////////

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Private list field. The setter keeps the caller's list, so later changes to that list or to
	 * its arrays show through the getter.
	 */
	private List<byte[]> fileByteList;

	public List<byte[]> getFileByteList() {
		return fileByteList;
	}

	public void setFileByteList(List<byte[]> fileByteList) {
		this.fileByteList = fileByteList;
	}

}
