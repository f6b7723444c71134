package com.belvirix.entity;

/**
 * What login and registration return: the user and the pregnancy's week and day.
 */
public class LoginEntity {

	private UserEntity User;
	private int Week;
	private int Day;
	private String Message;

	public UserEntity getUser() {
		return User;
	}

	public int getWeek() {
		return Week;
	}

	public int getDay() {
		return Day;
	}

	public String getMessage() {
		return Message;
	}
}
