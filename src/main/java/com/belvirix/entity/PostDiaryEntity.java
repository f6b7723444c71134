/*
 * Bundles one PostDiary with its list of Attachment objects into a Serializable holder. The
 * accessors store and return both references exactly as passed, with no copying or null checks.
 */
package com.belvirix.entity;

import java.io.Serializable;
import java.util.List;

public class PostDiaryEntity implements Serializable {

	private static final long serialVersionUID = 2783481603308616357L;
	/**
	 * 孕记日记
	 */
	private PostDiary Diary;
	/**
	 * 孕记日记附件对象
	 */
	private List<Attachment> DiaryAttaList;
	
	public PostDiary getDiary() {
		return Diary;
	}
	public void setDiary(PostDiary diary) {
		Diary = diary;
	}
	public List<Attachment> getDiaryAttaList() {
		return DiaryAttaList;
	}
	public void setDiaryAttaList(List<Attachment> diaryAttaList) {
		DiaryAttaList = diaryAttaList;
	}
	
}
