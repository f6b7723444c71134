package com.belvirix.activity.record;

import com.belvirix.R;

/**
 * Publishes a heart-rate record (extras "model" and "action"): a new one from the detection screen
 * (1) or a local one not yet uploaded (3) gets a note, the pregnancy week, time and place, and is
 * uploaded with its MP3, or kept locally when offline; an uploaded one (2) is handed to the share
 * sheet as its share link.
 */
public class NewDetectActivity extends NewFetalRecordActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_detect;
	}

	@Override
	protected void buildSendModel() {
		super.buildSendModel();
		recordModel.setCategoryid(1);
	}

	@Override
	protected void setRecordChanged() {
		DetectListActivity.isRecordChanged = true;
	}

	@Override
	protected String getShareSubject() {
		return "胎心记录";
	}

	@Override
	protected boolean sharesLinkAtOnce() {
		return true;
	}
}
