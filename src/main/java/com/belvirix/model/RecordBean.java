/*
 * Plain data holder for a posted record, with snake_case fields and accessors that append the
 * field name unchanged to get or set, so circle_id is reached through getcircle_id and
 * setcircle_id.
 */
package com.belvirix.model;

/**
 * Not Serializable, unlike MusicRecordModel and RecordModel in this package.
 */
public class RecordBean {

	/**
	 * Unset int counters such as read, praise and comment stay 0.
	 */
	private int postid;
	private String title;
	private String content;
	private int read;
	private int praise;
	private int comment;
	private int circle_id;
	private int user_id;
	/**
	 * user_name, istop, sort and status are typed Object, so they keep whatever value is set and
	 * callers must cast on read.
	 */
	private Object user_name;
	private Object istop;
	private Object sort;
	private Object status;
	private int record_category_id;
	private int record_id;
	/**
	 * createon and datemodify are kept as raw strings; no date parsing happens here.
	 */
	private String createon;
	private String datemodify;

	public int getpostid() {
		return postid;
	}

	public void setpostid(int postid) {
		this.postid = postid;
	}

	public String gettitle() {
		return title;
	}

	public void settitle(String title) {
		this.title = title;
	}

	public String getcontent() {
		return content;
	}

	public void setcontent(String content) {
		this.content = content;
	}

	public int getread() {
		return read;
	}

	public void setread(int read) {
		this.read = read;
	}

	public int getpraise() {
		return praise;
	}

	public void setpraise(int praise) {
		this.praise = praise;
	}

	public int getcomment() {
		return comment;
	}

	public void setcomment(int comment) {
		this.comment = comment;
	}

	public int getcircle_id() {
		return circle_id;
	}

	public void setcircle_id(int circle_id) {
		this.circle_id = circle_id;
	}

	public int getuser_id() {
		return user_id;
	}

	public void setuser_id(int user_id) {
		this.user_id = user_id;
	}

	public Object getuser_name() {
		return user_name;
	}

	public void setuser_name(Object user_name) {
		this.user_name = user_name;
	}

	public Object getistop() {
		return istop;
	}

	public void setistop(Object istop) {
		this.istop = istop;
	}

	public Object getsort() {
		return sort;
	}

	public void setsort(Object sort) {
		this.sort = sort;
	}

	public Object getstatus() {
		return status;
	}

	public void setstatus(Object status) {
		this.status = status;
	}

	public int getrecord_category_id() {
		return record_category_id;
	}

	public void setrecord_category_id(int record_category_id) {
		this.record_category_id = record_category_id;
	}

	public int getrecord_id() {
		return record_id;
	}

	public void setrecord_id(int record_id) {
		this.record_id = record_id;
	}

	public String getcreateon() {
		return createon;
	}

	public void setcreateon(String createon) {
		this.createon = createon;
	}

	public String getdatemodify() {
		return datemodify;
	}

	public void setdatemodify(String datemodify) {
		this.datemodify = datemodify;
	}
}
