package com.belvirix.entity;

import java.io.Serializable;

/**
 * One photo attached to a diary, milestone, album entry or post: the URL it is served at.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String A_FileUrl;

	public String getA_FileUrl() {
		return A_FileUrl;
	}
}
