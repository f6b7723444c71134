package com.belvirix.entity;

import java.io.Serializable;

/**
 * A diary (5), milestone (6) or album (7) record as the server sends it, alone in a list row or
 * attached to a forum post.
 */
public class PostDiary implements Serializable {

	private static final long serialVersionUID = 1L;

	private int diaryid;
	private int categoryid;
	private int userid;
	private String title;
	private String content;
	private String createon;
	private int gestationalweeks;
	private int gestationalday;
	private String location;
	/** the milestone tag, a key of FirstEvents */
	private String fristtype;
	private String shareUrl;

	public int getDiaryid() {
		return diaryid;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public int getUserid() {
		return userid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateon() {
		return createon;
	}

	public int getGestationalweeks() {
		return gestationalweeks;
	}

	public int getGestationalday() {
		return gestationalday;
	}

	public String getLocation() {
		return location;
	}

	public String getFristtype() {
		return fristtype;
	}

	public String getShareUrl() {
		return shareUrl;
	}
}
