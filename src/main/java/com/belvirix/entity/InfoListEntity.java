package com.belvirix.entity;

/**
 * One article of the info lists: picture, title, summary, date, page link and category (1 weekly info,
 * 2 recipes, 3 pregnancy fun).
 */
public class InfoListEntity {
	private String imageurl;
	private String title;
	private String zhaiyao;
	private String createon;
	private String linkurl;
	private int categoryid;

	public String getImageurl() {
		return imageurl;
	}

	public String getTitle() {
		return title;
	}

	public String getZhaiyao() {
		return zhaiyao;
	}

	public String getCreateon() {
		return createon;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public int getCategoryid() {
		return categoryid;
	}
}
