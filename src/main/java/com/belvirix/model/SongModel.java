package com.belvirix.model;

import java.io.Serializable;

/**
 * One piece of music on the device, as the media library lists it: its title, its length in milliseconds
 * (0 when unknown) and the absolute path of its file.
 */
public class SongModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private int duration;
	private String fileUrl;

	public SongModel(String title, int duration, String fileUrl) {
		this.title = title;
		this.duration = duration;
		this.fileUrl = fileUrl;
	}

	public String getTitle() {
		return title;
	}

	public int getDuration() {
		return duration;
	}

	public String getFileUrl() {
		return fileUrl;
	}
}
