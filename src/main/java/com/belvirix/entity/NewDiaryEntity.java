package com.belvirix.entity;

/**
 * What the server answers to a new diary or milestone: its id, its share page and its photos' URLs
 * joined as ListStringUtil joins them.
 */
public class NewDiaryEntity {

	private int diaryid;
	private String shareUrl;
	private String fileurl;

	public int getDiaryid() {
		return diaryid;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getFileurl() {
		return fileurl;
	}
}
