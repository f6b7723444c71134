/*
 * Holds one diary record in Java fields, each reached through a plain getter and setter with no
 * checks, conversion or side effects. Being Serializable, an instance can be written out and read
 * back whole by standard Java serialization. That needs every stored List and its elements to be
 * serializable at the time of writing. Reference fields start null, and numeric and boolean fields
 * start at zero or false, until a setter runs. Fields are declared in several places between the
 * methods, and Java ignores that order.
 */
package com.belvirix.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 *
 * 		用于日记的构造对象
 *
 */
public class DiaryTypeModel implements Serializable {
	/**
	 * Fixed version number checked by Java serialization; changing it makes diaries serialized
	 * before the change fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7994525415105799061L;
	// 服务器端日记唯一标识符
	private int id;
	private int categoryid;
	private int userid;
	private String title;
	/**
	 * Stored as a raw long with no unit conversion in this class, so the getter returns exactly
	 * the scale the caller set.
	 */
	private long dateTime;
	private int week;
	private int dayPlus;
	private String content;
	private String location;
	/**
	 * Boolean field named with an is prefix, so its accessors are isPublishQuanzi and
	 * setPublishQuanzi.
	 */
	private boolean isPublishQuanzi;


	public String getLocation() {
		return location;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	private String strBmpDatas;
	private String wavFileUrl;
	private String rawFileUrl;
	private int duration;
	private String recordText;
	private int circleid;// 同兔叽圈往期活动ID
	private int averageFetalHeart;// 平均胎心
	private List<String> imgUrlList;
	/**
	 * Each byte array is kept by reference, so edits to an array after setting it show up in this
	 * object and in anything serialized later.
	 */
	private List<byte[]> fileByteList;
	/**
	 * Kept as a single String, not a List. This class does no splitting or joining, so callers
	 * decide its format.
	 */
	private String strImgLocalPathList; // 本地图片地址列表
	private String strImgNetUrlLIst; // 网络图片地址列表
	private String createOn;
	private boolean isUploaded; // 是否已上传还是本地Local

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	private String shareUrl; // 用于分享

	/**
	 * Plain flag with no logic; it reads false until setUploaded(true) is called.
	 */
	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public String getCreateOn() {
		return createOn;
	}

	public void setCreateOn(String createOn) {
		this.createOn = createOn;
	}


	/**
	 * Kept separate from id, and nothing here links the two, so callers must set each one
	 * themselves.
	 */
	private int recordId; // 兔叽记录唯一ID
	private int localResourceId;// 本地资源ID
	private String memorialType; // 记录类型：区别是否为普通兔叽记录
	private int memorialTypeId; // 记录类型ID

	// ///////////////////// Getter & Setter

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getLocalResourceId() {
		return localResourceId;
	}

	public void setLocalResourceId(int localResourceId) {
		this.localResourceId = localResourceId;
	}

	public String getMemorialType() {
		return memorialType;
	}

	public void setMemorialType(String memorialType) {
		this.memorialType = memorialType;
	}

	public int getMemorialTypeId() {
		return memorialTypeId;
	}

	public void setMemorialTypeId(int memorialTypeId) {
		this.memorialTypeId = memorialTypeId;
	}

	/**
	 * Three static accessors, differing only in letter case, all return the same serialVersionUID
	 * constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getStrImgLocalPathList() {
		return strImgLocalPathList;
	}

	public void setStrImgLocalPathList(String strImgLocalPathList) {
		this.strImgLocalPathList = strImgLocalPathList;
	}

	public String getStrImgNetUrlLIst() {
		return strImgNetUrlLIst;
	}

	public void setStrImgNetUrlLIst(String strImgNetUrlLIst) {
		this.strImgNetUrlLIst = strImgNetUrlLIst;
	}

	public List<String> getImgUrlList() {
		return imgUrlList;
	}

	public void setImgUrlList(List<String> imgUrlList) {
		this.imgUrlList = imgUrlList;
	}

	public static long getSerialversionUID() {
		return serialVersionUID;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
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

	/**
	 * Stores the given list itself, so a caller that later adds or removes entries changes this
	 * object's contents too.
	 */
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
	 * 
	 *
	 * 		获取栅格数据
	 *
	 */

	public String getStrBmpDatas() {
		return strBmpDatas;
	}

	/**
	 * 
	 *
	 * 		设置栅格数据
	 *
	 */

	public void setStrBmpDatas(String strBmpDatas) {
		this.strBmpDatas = strBmpDatas;
	}

	/**
	 * 
	 *
	 * 		获取本地音频文件存放路径
	 *
	 */

	public String getWavFileUrl() {
		return wavFileUrl;
	}

	/**
	 * 
	 *
	 * 		设置本地音频文件存放位置
	 *
	 */

	public void setWavFileUrl(String wavFileUrl) {
		this.wavFileUrl = wavFileUrl;
	}

	/**
	 * 
	 *
	 * 		获取本地PCM文件存放路径
	 *
	 */

	public String getRawFileUrl() {
		return rawFileUrl;
	}

	/**
	 * 
	 *
	 * 		设置本地PCM文件存放位置
	 *
	 */

	public void setRawFileUrl(String rawFileUrl) {
		this.rawFileUrl = rawFileUrl;
	}

	/**
	 * 
	 *
	 * 		获取日期时间
	 *
	 */

	public long getDateTime() {
		return dateTime;
	}

	/**
	 * 
	 *
	 * 		设置日期时间
	 *
	 */

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * 
	 *
	 * 		获取整个孕程是第几周
	 *
	 */

	public int getWeek() {
		return week;
	}

	/**
	 * 
	 *
	 * 		设置整个孕程是第几周
	 *
	 */

	public void setWeek(int week) {
		this.week = week;
	}

	/**
	 * 
	 *
	 * 		获取超出第多少天
	 *
	 */

	public int getDayPlus() {
		return dayPlus;
	}

	/**
	 * 
	 *
	 * 		设置超出第多少天
	 *
	 */

	public void setDayPlus(int dayPlus) {
		this.dayPlus = dayPlus;
	}
}
