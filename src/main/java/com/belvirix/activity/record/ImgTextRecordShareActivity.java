package com.belvirix.activity.record;

import android.content.Intent;
import android.os.Bundle;

import com.belvirix.app.TXYActivity;
import com.belvirix.model.DiaryTypeModel;

/**
 * Shares an uploaded diary, milestone or album record (extra recordModel): its text and the link
 * to its share page go out through Android's share sheet, then this screen closes.
 */
public class ImgTextRecordShareActivity extends TXYActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DiaryTypeModel recordModel = (DiaryTypeModel) getIntent().getSerializableExtra("recordModel");
		String content = recordModel.getContent();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, recordModel.getCategoryid() == 6 ? recordModel.getMemorialType()
				: recordModel.getCategoryid() == 5 ? "时刻" : "亲子相机");
		send.putExtra(Intent.EXTRA_TEXT, (content == null || content.length() == 0 ? "" : content + " ")
				+ recordModel.getShareUrl());
		startActivity(Intent.createChooser(send, "分享到"));
		finishActivity();
	}
}
