/*
 * Holds one information entry as plain fields, each with a getter and setter that only store and
 * return values. Several fields are typed Object, so any kind of value can be stored there, and
 * readers must cast to whatever the producer put in. Every setter overwrites without null or range
 * checks. Fields never set keep Java defaults: zero for the int fields and null for the others.
 */
package com.belvirix.information.image;

public class InformationItem {
	private int imageid;// 资讯ID
	private int categoryid;// 资讯分类ID
	/**
	 * Typed Object rather than a number, so the getter gives no compile-time guarantee of the
	 * stored type, and callers must check or cast.
	 */
	private Object whatday;// 天数
	private Object name;// 标题
	private String descript;// 描述
	private String link_url;// 链接地址
	private String image_url;// 图片地址
	/**
	 * No setter enforces uniqueness or a range, so several items may share one sort value.
	 */
	private int sort;// 排序
	private Object status;// 状态
	private String createon;// 创建时间
	private Object datemodify;// 更新时间


	/**
	 * 
	 *
	 * 		获取资讯ID
	 *
	 */
	public int getimageid() {
		return imageid;
	}

	/**
	 * 
	 *
	 * 		设置资讯ID
	 *
	 */
	public void setimageid(int imageid) {
		this.imageid = imageid;
	}

	/**
	 * 
	 *
	 * 		获取资讯分类ID
	 *
	 */
	public int getcategoryid() {
		return categoryid;
	}

	/**
	 * 
	 *
	 * 		设置资讯分类ID
	 *
	 */
	public void setcategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	/**
	 * 
	 *
	 * 		获取天数
	 *
	 */
	public Object getwhatday() {
		return whatday;
	}

	/**
	 * 
	 *
	 * 		设置天数
	 *
	 */
	public void setwhatday(Object whatday) {
		this.whatday = whatday;
	}

	/**
	 * 
	 *
	 * 		获取标题
	 *
	 */
	public Object getname() {
		return name;
	}

	/**
	 * 
	 *
	 * 		设置标题
	 *
	 */
	public void setname(Object name) {
		this.name = name;
	}

	/**
	 * 
	 *
	 * 		获取描述
	 *
	 */
	public String getdescript() {
		return descript;
	}

	/**
	 * 
	 *
	 * 		设置描述
	 *
	 */
	public void setdescript(String descript) {
		this.descript = descript;
	}

	/**
	 * 
	 *
	 * 		获取链接地址
	 *
	 */
	public String getlink_url() {
		return link_url;
	}

	/**
	 * 
	 *
	 * 		设置链接地址
	 *
	 */
	public void setlink_url(String link_url) {
		this.link_url = link_url;
	}

	/**
	 * 
	 *
	 * 		获取图片地址
	 *
	 */
	public String getimage_url() {
		return image_url;
	}

	/**
	 * 
	 *
	 * 		设置图片地址
	 *
	 */
	public void setimage_url(String image_url) {
		this.image_url = image_url;
	}

	/**
	 * 
	 *
	 * 		获取排序
	 *
	 */
	public int getsort() {
		return sort;
	}

	/**
	 * 
	 *
	 * 		设置排序
	 *
	 */
	public void setsort(int sort) {
		this.sort = sort;
	}

	/**
	 * 
	 *
	 * 		获取状态
	 *
	 */
	public Object getstatus() {
		return status;
	}

	/**
	 * 
	 *
	 * 		设置状态
	 *
	 */
	public void setstatus(Object status) {
		this.status = status;
	}

	/**
	 * 
	 *
	 * 		获取创建时间
	 *
	 */
	public String getcreateon() {
		return createon;
	}

	/**
	 * 
	 *
	 * 		设置创建时间
	 *
	 */
	public void setcreateon(String createon) {
		this.createon = createon;
	}

	/**
	 * 
	 *
	 * 		获取更新时间
	 *
	 */
	public Object getdatemodify() {
		return datemodify;
	}

	/**
	 * 
	 *
	 * 		设置更新时间
	 *
	 */
	public void setdatemodify(Object datemodify) {
		this.datemodify = datemodify;
	}
}
