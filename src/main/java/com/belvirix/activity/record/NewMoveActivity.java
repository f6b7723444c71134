package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.api.request.NewMoveRequest;
import com.belvirix.api.response.FetalTypeResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.app.TXYApplication;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.DateTimeUtil;
import com.belvirix.util.common.NetUtil;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.baidu.location.LocationClient;

/**
 * 新胎动记录: saves the record that MoveActivity hands over (action 1), uploads a local record
 * (action 3) or shares an uploaded one through the share sheet (action 2). The record comes in
 * the "model" extra.
 */
public class NewMoveActivity extends TXYActivity implements OnClickListener {

	public static final int ACTION_NEW_RECORD = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_UPLOAD = 3;

	private TextView tvLocation;
	private EditText etContent;

	private int ACTION = 0;

	private FetalTypeModel recordModel;

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_move);
		mLocationClient = ((TXYApplication) this.getApplication()).mLocationClient;
		((TXYApplication) this.getApplication()).InitLocation();
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocationClient.start();
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setBackgroundResource(R.drawable.btn_publish_selector);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("新记录");
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		((TXYApplication) this.getApplication()).tvLocationResult = tvLocation;
		etContent = (EditText) findViewById(R.id.edt_content);
	}

	private void initData() {
		Intent inIntent = getIntent();
		ACTION = inIntent.getIntExtra("action", 0);
		recordModel = (FetalTypeModel) inIntent.getSerializableExtra("model");
		if (recordModel != null && recordModel.getContent() != null) {
			etContent.setText(recordModel.getContent());
		}
		if (ACTION == ACTION_SHARE) {
			topTitle.setText("分享");
		}
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			// Nothing is sent while userid is 0 or without a record.
			if (userid != 0 && recordModel != null) {
				recordModel.setContent(etContent.getText().toString().trim());
				if (ACTION == ACTION_SHARE) {
					shareRecord();
				} else if (ACTION == ACTION_NEW_RECORD || ACTION == ACTION_UPLOAD) {
					new NewRecordAsyncTask().execute(recordModel);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the text and the record's share link to the share sheet.
	 */
	private void shareRecord() {
		String content = recordModel.getContent();
		String text = (content == null || "".equals(content) ? "胎动记录" : content) + " "
				+ recordModel.getShareUrl();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "胎动记录");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "分享到"));
		finishActivity();
	}

	/**
	 * A new record gets its category, creation time, pregnancy week and day and location here; a
	 * record to upload keeps those it was saved with.
	 */
	private void buildSendModel() {
		if (ACTION == ACTION_NEW_RECORD) {
			recordModel.setUser_id(userid);
			recordModel.setCategoryid(2);
			recordModel.setCreateon(DateTimeUtil.formatDateByTimeMillis(System.currentTimeMillis()));
			recordModel.setGestationalweeks(week);
			recordModel.setGestationalday(day);
			recordModel.setCircleId(1);
			String location = ((TXYApplication) this.getApplication()).strLocation;
			recordModel.setLocation(location == null ? "" : location);
		}
	}

	private void saveRecord2DB() {
		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db", true);
			fdb.save(recordModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteLocalRecord() {
		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			fdb.deleteByWhere(FetalTypeModel.class, " id = " + recordModel.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class NewRecordAsyncTask extends
			AsyncTask<FetalTypeModel, Void, FetalTypeResponse> {

		private ProgressDialog progressDialog = null;
		private boolean hasNetwork = true;

		@Override
		protected FetalTypeResponse doInBackground(FetalTypeModel... params) {
			buildSendModel();
			FetalTypeResponse response = null;
			// Offline, a new record is kept locally, not uploaded; the upload service sends it later.
			if (hasNetwork) {
				response = NewMoveRequest.AddFetalMoveRecord(recordModel);
			} else {
				recordModel.setUploaded(false);
				saveRecord2DB();
				MoveListActivity.isRecordChanged = true;
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(NewMoveActivity.this) == 0) {
				hasNetwork = false;
				if (ACTION == ACTION_NEW_RECORD) {
					progressDialog = DialogUtil.showDialogNoTitle(
							NewMoveActivity.this, "网络不可用，正为您保存到本地");
				} else {
					Toast.makeText(NewMoveActivity.this, "网络不可用，记录上传失败!",
							Toast.LENGTH_SHORT).show();
					cancel(true);
				}
			} else {
				hasNetwork = true;
				progressDialog = DialogUtil.showDialogNoTitle(
						NewMoveActivity.this, "请稍候....");
			}
		}

		@Override
		protected void onPostExecute(FetalTypeResponse result) {
			super.onPostExecute(result);
			try {
				if (!hasNetwork) {
					Toast.makeText(NewMoveActivity.this, "已保存到本地!",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error, NewMoveActivity.this)) {
						// An uploaded local record is saved again with the server's ids, so its
						// former row goes first.
						if (ACTION == ACTION_UPLOAD) {
							deleteLocalRecord();
						}
						recordModel.setContentid(result.getObj().getContentid());
						recordModel.setShareUrl(result.getObj().getShareUrl());
						recordModel.setFileurl(result.getObj().getFileurl());
						recordModel.setUploaded(true);
						saveRecord2DB();
						MoveListActivity.isRecordChanged = true;
						Toast.makeText(NewMoveActivity.this, "添加记录成功!",
								Toast.LENGTH_SHORT).show();
						finishActivity();
					} else {
						Toast.makeText(NewMoveActivity.this, "添加记录失败!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NewMoveActivity.this, "添加记录失败!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
				}
			}
		}
	}
}
