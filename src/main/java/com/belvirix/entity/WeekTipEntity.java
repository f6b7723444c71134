package com.belvirix.entity;

/**
 * A titled link: one of the week's tips, or a tutorial page.
 */
public class WeekTipEntity {
	private String title;
	private String linkurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
}
