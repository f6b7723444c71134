package com.belvirix.activity.record;

import android.view.View;

import com.belvirix.R;
import com.belvirix.api.request.DiaryRequest;
import com.belvirix.api.response.DiaryTypeResponse;

/**
 * The editor of a moment (时刻, category 5, extra isFromDiary true) or an album entry (亲子相机,
 * category 7): the milestone editor without the milestone tags, sent with diaryApi.AddDiary.
 */
public class NewDiaryActivity extends NewMemorialActivity {

	@Override
	protected void initTags() {
		findViewById(R.id.indicator2).setVisibility(View.GONE);
	}

	@Override
	protected void setType() {
		recordModel.setCategoryid(getIntent().getBooleanExtra("isFromDiary", true) ? 5 : 7);
	}

	@Override
	protected DiaryTypeResponse addRecord() {
		return DiaryRequest.AddDiary(recordModel);
	}

	@Override
	protected void setListChanged() {
		DiaryListActivity.isRecordChanged = true;
	}
}
