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
import com.belvirix.app.TXYActivity;
import com.belvirix.app.TXYApplication;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.service.upload.FetalTypeTaskExecutor;
import com.belvirix.util.common.DateTimeUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.TimeUtil;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.components.DialogUtil;
import com.baidu.location.LocationClient;

/**
 * A heart-rate music (category 3) or soothing music (category 4) record with the words that go with it. Extras
 * "model" (the record) and "action": 1 a new mix, saved and uploaded when online; 2 share an uploaded record
 * through the share sheet; 3 upload a saved one.
 */
public class NewMusicActivity extends TXYActivity implements OnClickListener {

	public static final int ACTION_NEW_RECORD = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_UPLOAD = 3;

	private int ACTION = 0;

	private FetalTypeModel recordModel;

	private EditText etContent;
	private TextView tvLocation;

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_music);
		mLocationClient = ((TXYApplication) this.getApplication()).mLocationClient;
		((TXYApplication) this.getApplication()).InitLocation();
		initView();
		initData();
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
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
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		((TXYApplication) this.getApplication()).tvLocationResult = tvLocation;
		etContent = (EditText) findViewById(R.id.edt_content);
	}

	private void initData() {
		ACTION = getIntent().getIntExtra("action", 0);
		recordModel = (FetalTypeModel) getIntent().getExtras().getSerializable("model");
		if (ACTION == ACTION_SHARE) {
			topTitle.setText("分享");
		} else if (ACTION == ACTION_UPLOAD) {
			topTitle.setText("上传");
		} else {
			topTitle.setText("新记录");
		}
		((TextView) findViewById(R.id.tvMusicName)).setText(recordModel.getMusicname());
		((TextView) findViewById(R.id.tvMusicDuration)).setText(TimeUtil.seconds2MS((int) recordModel.getDuration()));
		if (recordModel.getContent() != null) {
			etContent.setText(recordModel.getContent());
		}
	}

	/** The new record's time, title, circle and place. */
	private void buildSendModel() {
		recordModel.setCreateon(DateTimeUtil.formatDateByTimeMillis(System.currentTimeMillis()));
		recordModel.setTitle(recordModel.getMusicname());
		recordModel.setCircleId(1);
		String location = ((TXYApplication) this.getApplication()).strLocation;
		recordModel.setLocation(location == null ? "" : location);
	}

	private void saveRecord2DB() {
		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db", true);
			fdb.save(recordModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Hands the words and the record's web page to the app the user picks. */
	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, recordModel.getMusicname());
		intent.putExtra(Intent.EXTRA_TEXT, recordModel.getContent() + " " + recordModel.getShareUrl());
		startActivity(Intent.createChooser(intent, "分享到"));
		finishActivity();
	}

	private class NewRecordAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog = null;
		private boolean hasNetwork = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(NewMusicActivity.this) == 0) {
				hasNetwork = false;
				if (ACTION == ACTION_NEW_RECORD) {
					progressDialog = DialogUtil.showDialogNoTitle(NewMusicActivity.this, "网络不可用，正为您保存到本地");
				} else {
					Toast.makeText(NewMusicActivity.this, "网络不可用，记录上传失败!", Toast.LENGTH_SHORT).show();
					cancel(true);
				}
			} else {
				progressDialog = DialogUtil.showDialogNoTitle(NewMusicActivity.this, "请稍候....");
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (ACTION == ACTION_NEW_RECORD) {
				// kept locally first: a failed upload leaves it for the upload service
				buildSendModel();
				recordModel.setUploaded(false);
				saveRecord2DB();
				MusicListActivity.isRecordChanged = true;
			}
			if (!hasNetwork) {
				return false;
			}
			// uploads the mp3 by category; on success the local row gives way to the server's copy
			return new FetalTypeTaskExecutor(NewMusicActivity.this, recordModel).execute();
		}

		@Override
		protected void onPostExecute(Boolean uploaded) {
			super.onPostExecute(uploaded);
			try {
				if (uploaded) {
					MusicListActivity.isRecordChanged = true;
					Toast.makeText(NewMusicActivity.this, ACTION == ACTION_NEW_RECORD ? "添加记录成功!" : "上传成功!",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else if (ACTION == ACTION_NEW_RECORD) {
					Toast.makeText(NewMusicActivity.this, hasNetwork ? "上传失败，已保存到本地!" : "已保存到本地!",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else {
					Toast.makeText(NewMusicActivity.this, "记录上传失败!", Toast.LENGTH_SHORT).show();
				}
			} finally {
				DialogUtil.dismiss(progressDialog);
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
			if (userid != 0) {
				recordModel.setContent(etContent.getText().toString().trim());
				if (ACTION == ACTION_SHARE) {
					share();
				} else if (ACTION == ACTION_NEW_RECORD || ACTION == ACTION_UPLOAD) {
					new NewRecordAsyncTask().execute();
				}
			}
			break;
		default:
			break;
		}
	}
}
