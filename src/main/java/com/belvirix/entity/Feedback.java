package com.belvirix.entity;

/**
 * One feedback entry as the server stores it; the Obj of the SystemApi.AddFeedback reply.
 */
public class Feedback {
	private int feedbackid;
	private String title;
	private String content;
	private int userid;
	private String createon;
}
