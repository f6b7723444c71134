package com.belvirix.entity;

import com.belvirix.model.FetalTypeModel;

import java.io.Serializable;
import java.util.List;

/**
 * One forum post as the circle's lists return it: the post itself, the record it shares (categories 1-4),
 * its photos (category 0) or the diary it shares with that diary's photos (categories 5-7). Passed between
 * screens as a Serializable extra.
 */
public class ForumEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private PostEntity Post;
	/**
	 * The shared record, or null when the post shares none.
	 */
	private FetalTypeModel Record;
	private List<Attachment> AttachmentList;
	private PostDiaryEntity PostDiary;

	public PostEntity getPost() {
		return Post;
	}

	public FetalTypeModel getRecord() {
		return Record;
	}

	public List<Attachment> getAttachmentList() {
		return AttachmentList;
	}

	public PostDiaryEntity getPostDiary() {
		return PostDiary;
	}
}
