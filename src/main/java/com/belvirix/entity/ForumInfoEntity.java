package com.belvirix.entity;

/**
 * The circle's figures shown above the forum: members, posts, praises, posts today, its icon and name.
 */
public class ForumInfoEntity {
	private int people;
	private int postnumber;
	private int praisenum;
	private int postNumToday;
	private String iconurl;
	private String name;

	public int getpeople() {
		return this.people;
	}

	public int getpostnumber() {
		return this.postnumber;
	}

	public int getpraisenum() {
		return this.praisenum;
	}

	public int getpostNumToday() {
		return this.postNumToday;
	}

	public String geticonurl() {
		return this.iconurl;
	}

	public String getname() {
		return this.name;
	}
}
