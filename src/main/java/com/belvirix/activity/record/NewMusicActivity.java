package com.belvirix.activity.record;

import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.util.common.TimeUtil;

/**
 * A heart-rate music (category 3) or soothing music (category 4) record with the words that go with it. Extras
 * "model" (the record) and "action": 1 a new mix, saved and uploaded when online; 2 share an uploaded record
 * through the share sheet; 3 upload a saved one.
 */
public class NewMusicActivity extends NewFetalRecordActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_music;
	}

	@Override
	protected void initView() {
		super.initView();
		((TextView) findViewById(R.id.tvMusicName)).setText(recordModel.getMusicname());
		((TextView) findViewById(R.id.tvMusicDuration)).setText(TimeUtil.seconds2MS((int) recordModel.getDuration()));
	}

	/** The mixer has set the category; the mix gives the title. */
	@Override
	protected void buildSendModel() {
		super.buildSendModel();
		recordModel.setTitle(recordModel.getMusicname());
	}

	@Override
	protected void setRecordChanged() {
		MusicListActivity.isRecordChanged = true;
	}

	@Override
	protected String getShareSubject() {
		return recordModel.getMusicname();
	}
}
