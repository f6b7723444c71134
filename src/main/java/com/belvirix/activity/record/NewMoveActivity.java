package com.belvirix.activity.record;

import com.belvirix.R;

/**
 * 新胎动记录: saves the record that MoveActivity hands over (action 1), uploads a local record
 * (action 3) or shares an uploaded one through the share sheet (action 2). The record comes in
 * the "model" extra.
 */
public class NewMoveActivity extends NewFetalRecordActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_move;
	}

	@Override
	protected void setRecordChanged() {
		MoveListActivity.isRecordChanged = true;
	}

	@Override
	protected String getShareSubject() {
		return "胎动记录";
	}
}
