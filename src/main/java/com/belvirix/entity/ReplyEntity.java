/*
 * Holds one reply's id, text, post and user ids, user name, status and dates. The accessors use
 * lowercase names after get and set, and pass values through unchanged except for the user name.
 */
package com.belvirix.entity;

public class ReplyEntity {
	private int commentid;
	private String conent;
	private int post_id;
	private int user_id;
	private String user_name;
	private Object status;
	private String createon;
	private String datemodify;
	public int getcommentid(){
		return this.commentid;
	}
	public void setcommentid(int commentid){
		this.commentid = commentid;
	}
	public String getconent(){
		return this.conent;
	}
	public void setconent(String conent){
		this.conent = conent;
	}
	public int getpost_id(){
		return this.post_id;
	}
	public void setpost_id(int post_id){
		this.post_id = post_id;
	}
	public int getuser_id(){
		return this.user_id;
	}
	public void setuser_id(int user_id){
		this.user_id = user_id;
	}
	public Object getuser_name(){
		return this.user_name;
	}
	/**
	 * Accepts any object and stores its toString form, or null for null; for example, passing
	 * Integer 42 stores "42", and getuser_name then returns that String typed as Object.
	 */
	public void setuser_name(Object user_name){
		this.user_name = user_name != null ? user_name.toString() : null;
	}
	public Object getstatus(){
		return this.status;
	}
	public void setstatus(Object status){
		this.status = status;
	}
	public String getcreateon(){
		return this.createon;
	}
	public void setcreateon(String createon){
		this.createon = createon;
	}
	public String getdatemodify(){
		return this.datemodify;
	}
	public void setdatemodify(String datemodify){
		this.datemodify = datemodify;
	}
}
