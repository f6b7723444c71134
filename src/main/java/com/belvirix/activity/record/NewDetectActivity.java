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
import com.belvirix.api.request.NewDetectRequest;
import com.belvirix.api.response.FetalTypeResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.app.TXYApplication;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.DateTimeUtil;
import com.belvirix.util.common.FileUtils;
import com.belvirix.util.common.NetUtil;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.baidu.location.LocationClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a heart-rate record (extras "model" and "action"): a new one from the detection screen
 * (1) or a local one not yet uploaded (3) gets a note, the pregnancy week, time and place, and is
 * uploaded with its MP3, or kept locally when offline; an uploaded one (2) is handed to the share
 * sheet as its share link.
 */
public class NewDetectActivity extends TXYActivity implements OnClickListener {

	public static final int ACTION_NEW_RECORD = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_UPLOAD = 3;

	private EditText etContent;
	private TextView tvLocation;

	private int ACTION = 0;

	private FetalTypeModel recordModel;

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		if (ACTION == ACTION_SHARE) {
			share();
			finish();
			return;
		}

		setContentView(R.layout.activity_new_detect);
		mLocationClient = ((TXYApplication) this.getApplication()).mLocationClient;
		((TXYApplication) this.getApplication()).InitLocation();
		initView();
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

	private void initData() {
		Intent inIntent = getIntent();
		ACTION = inIntent.getIntExtra("action", 0);
		recordModel = (FetalTypeModel) inIntent.getSerializableExtra("model");
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setBackgroundResource(R.drawable.btn_publish_selector);

		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(ACTION == ACTION_UPLOAD ? "上传记录" : "新记录");
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		((TXYApplication) this.getApplication()).tvLocationResult = tvLocation;
		etContent = (EditText) findViewById(R.id.edt_content);
		if (recordModel != null && recordModel.getContent() != null) {
			etContent.setText(recordModel.getContent());
		}
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
	}

	/**
	 * 把记录的分享链接交给系统分享
	 */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "胎心记录");
		intent.putExtra(Intent.EXTRA_TEXT, recordModel.getShareUrl());
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	/**
	 * Runs from doInBackground. A new record gets its category, time, week, day and place.
	 */
	private void buildSendModel() {
		if (ACTION == ACTION_NEW_RECORD) {
			recordModel.setCategoryid(1);
			recordModel.setCreateon(DateTimeUtil.formatDateByTimeMillis(System.currentTimeMillis()));
			recordModel.setGestationalweeks(week);
			recordModel.setGestationalday(day);
			String location = ((TXYApplication) this.getApplication()).strLocation;
			recordModel.setLocation(location == null ? "" : location);
		}
	}

	/**
	 * 读取MP3文件作为上传附件
	 */
	private void initSendAttachments() {
		try {
			List<byte[]> fileByteList = new ArrayList<byte[]>();
			fileByteList.add(FileUtils.toByteArray(recordModel.getFileLocalPath()));
			recordModel.setFileByteList(fileByteList);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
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

	private class NewRecordAsyncTask extends AsyncTask<FetalTypeModel, Void, FetalTypeResponse> {

		private ProgressDialog progressDialog = null;
		private boolean hasNetwork = true;

		@Override
		protected FetalTypeResponse doInBackground(FetalTypeModel... params) {
			FetalTypeResponse response = null;
			buildSendModel();
			if (hasNetwork) {
				initSendAttachments();
				response = NewDetectRequest.AddHrRecord(recordModel);
			} else {
				// 无网络时保存到本地，稍后由上传服务上传
				recordModel.setUploaded(false);
				saveRecord2DB();
				DetectListActivity.isRecordChanged = true;
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(NewDetectActivity.this) == 0) {
				hasNetwork = false;
				if (ACTION == ACTION_NEW_RECORD) {
					progressDialog = DialogUtil.showDialogNoTitle(
							NewDetectActivity.this, "网络不可用，正为您保存到本地");
				} else {
					Toast.makeText(NewDetectActivity.this, "网络不可用，记录上传失败!",
							Toast.LENGTH_SHORT).show();
					cancel(true);
				}
			} else {
				hasNetwork = true;
				progressDialog = DialogUtil.showDialogNoTitle(
						NewDetectActivity.this, "请稍候....");
			}
		}

		@Override
		protected void onPostExecute(FetalTypeResponse result) {
			super.onPostExecute(result);
			try {
				if (!hasNetwork) {
					Toast.makeText(NewDetectActivity.this, "已保存到本地!",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error, NewDetectActivity.this)) {
						if (ACTION == ACTION_UPLOAD) {
							// 删除本地未上传的记录，由上传后的记录代替
							deleteLocalRecord();
						}
						recordModel.setContentid(result.getObj().getContentid());
						recordModel.setShareUrl(result.getObj().getShareUrl());
						recordModel.setFileurl(result.getObj().getFileurl());
						recordModel.setUploaded(true);
						saveRecord2DB();
						DetectListActivity.isRecordChanged = true;
						Toast.makeText(NewDetectActivity.this, "添加记录成功!",
								Toast.LENGTH_SHORT).show();
						finishActivity();
					} else {
						Toast.makeText(NewDetectActivity.this, "添加记录失败!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NewDetectActivity.this, "添加记录失败!",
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			// 未登录时不发布
			if (userid != 0 && recordModel != null) {
				recordModel.setContent(etContent.getText().toString().trim());
				new NewRecordAsyncTask().execute(recordModel);
			}
			break;
		default:
			break;
		}
	}
}
