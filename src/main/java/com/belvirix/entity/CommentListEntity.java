package com.belvirix.entity;

import java.util.List;

/**
 * One page of a post's comments with the post's current read, comment and praise counts.
 */
public class CommentListEntity {
	private List<CommentEntity> CommentList;
	private int Read;
	private int Comment;
	private int Prise;

	public List<CommentEntity> getCommentList() {
		return CommentList;
	}

	public int getRead() {
		return Read;
	}

	public int getComment() {
		return Comment;
	}

	public int getPrise() {
		return Prise;
	}
}
