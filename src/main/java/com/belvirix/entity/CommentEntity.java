package com.belvirix.entity;

/**
 * A comment in a post's comment list: the comment record that AddComment answers with, plus the
 * commenter's avatar.
 */
public class CommentEntity extends ReplyEntity {
	private String headUrl;

	public String getHeadUrl() {
		return headUrl;
	}
}
