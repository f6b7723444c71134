package com.belvirix.entity;

import java.util.List;

/**
 * One row of a diary, milestone or album list: the record and its photos.
 */
public class AllImgTextEntity {

	private PostDiary Diary;

	private List<Attachment> AttachmentList;

	public PostDiary getDiary() {
		return Diary;
	}

	public List<Attachment> getAttachmentList() {
		return AttachmentList;
	}
}
