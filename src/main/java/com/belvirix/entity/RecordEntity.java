/*
 * Carries one record's fields as a Serializable bean: identifiers, gestational week and day, text,
 * fetal record, interval and count figures, media links and names, status, sort order and dates.
 * Each accessor reads or writes its field directly, with no validation or conversion. Unset int
 * fields therefore read as 0 and unset strings as null.
 */
package com.belvirix.entity;

import java.io.Serializable;

public class RecordEntity implements Serializable
{
	/**
	 * Kept fixed so that serialized instances stay readable after compatible field changes;
	 * changing it makes previously serialized records fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4206283581117127057L;
	/**
	 * An int id holds 0 until set, so a record never given an id cannot be told apart from one
	 * whose id is 0.
	 */
	private int contentid;
	private int categoryid;
	private int user_id; //用户ID
	private int gestationalweeks; //孕周
	private int gestationalday; //孕天
	
	private String title; //标题
	private String content; //内容
	private String description; //描述
	private String txt; //文本
	private String fetalrecord; //胎心记录
	private String location; //位置
	/**
	 * The interval and count figures below are plain ints with no range checks, so negative values
	 * are accepted as given.
	 */
	private int averageHr; //平均心率
	private int mininterval;
	private int  maxinterval ; //最大胎动间隔
	private int clicknumber; //点击次数
	private int truenumber; //真实次数
	private int duration; //持续时长
	/**
	 * The URL fields are plain strings; nothing here checks that they are well-formed links.
	 */
	private String iconurl;
	//视频链接地址
	private String fileurl;
	//音频链接地址
	private String voiceurl;

	private String iconname; //显示时的图标名；
	private String dataname;
	private String musicname; //音频名称；
	
	/**
	 * Typed as Object, so any value may be stored here and readers must check and cast its runtime
	 * type themselves.
	 */
	private Object status; //状态
	private int sort;
	/**
	 * Dates are kept as strings with no parsing, so their format is whatever the caller supplies.
	 */
	private String createon; //创建日期
	private String datemodify; //修改日期
	
	/**
	 * Static accessor for the serialization constant; it is not a property of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getContentid() {
		return contentid;
	}
	public void setContentid(int contentid) {
		this.contentid = contentid;
	}
	public int getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getGestationalweeks() {
		return gestationalweeks;
	}
	public void setGestationalweeks(int gestationalweeks) {
		this.gestationalweeks = gestationalweeks;
	}
	public int getGestationalday() {
		return gestationalday;
	}
	public void setGestationalday(int gestationalday) {
		this.gestationalday = gestationalday;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTxt() {
		return txt;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public String getFetalrecord() {
		return fetalrecord;
	}
	public void setFetalrecord(String fetalrecord) {
		this.fetalrecord = fetalrecord;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public int getAverageHr() {
		return averageHr;
	}
	public void setAverageHr(int averageHr) {
		this.averageHr = averageHr;
	}
	public int getMininterval() {
		return mininterval;
	}
	public void setMininterval(int mininterval) {
		this.mininterval = mininterval;
	}
	public int getMaxinterval() {
		return maxinterval;
	}
	public void setMaxinterval(int maxinterval) {
		this.maxinterval = maxinterval;
	}
	public int getClicknumber() {
		return clicknumber;
	}
	public void setClicknumber(int clicknumber) {
		this.clicknumber = clicknumber;
	}
	public int getTruenumber() {
		return truenumber;
	}
	public void setTruenumber(int truenumber) {
		this.truenumber = truenumber;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
	public String getFileurl() {
		return fileurl;
	}
	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}
	public String getVoiceurl() {
		return voiceurl;
	}
	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}
	public String getIconname() {
		return iconname;
	}
	public void setIconname(String iconname) {
		this.iconname = iconname;
	}
	public String getDataname() {
		return dataname;
	}
	public void setDataname(String dataname) {
		this.dataname = dataname;
	}
	public String getMusicname() {
		return musicname;
	}
	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}
	public Object getStatus() {
		return status;
	}
	/**
	 * No copy or conversion is made: the exact object passed is what getStatus later returns.
	 */
	public void setStatus(Object status) {
		this.status = status;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getCreateon() {
		return createon;
	}
	public void setCreateon(String createon) {
		this.createon = createon;
	}
	public String getDatemodify() {
		return datemodify;
	}
	public void setDatemodify(String datemodify) {
		this.datemodify = datemodify;
	}
}
