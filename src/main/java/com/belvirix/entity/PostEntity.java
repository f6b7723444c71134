package com.belvirix.entity;

import java.io.Serializable;

/**
 * The post part of a ForumEntity: author, text, counters, the pinned mark and the category of the record
 * it shares (0 a plain post, 1-7 the record categories).
 */
public class PostEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int postid;
	private String content;
	private int read;
	private int praise;
	private int comment;
	private int user_id;
	private String userNickName;
	private String headUrl;
	/**
	 * Non-zero for a pinned post.
	 */
	private int istop;
	private int record_category_id;
	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	private String createon;

	public int getPostid() {
		return postid;
	}

	public String getContent() {
		return content;
	}

	public int getRead() {
		return read;
	}

	public int getPraise() {
		return praise;
	}

	public int getComment() {
		return comment;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public int getIstop() {
		return istop;
	}

	public int getRecord_category_id() {
		return record_category_id;
	}

	public String getCreateon() {
		return createon;
	}
}
