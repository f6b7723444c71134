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
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.components.DialogUtil;
import com.baidu.location.LocationClient;

/**
 * Publishes a heart-rate, movement or music record with the words that go with it. Extras "model" (the record) and
 * "action": 1 a new record, which gets its time, pregnancy week and day and place, is kept on the phone and uploaded
 * when online; 2 share an uploaded record's link through the share sheet; 3 upload a record kept on the phone.
 * Uploads go through FetalTypeTaskExecutor, which puts the server's copy in place of the phone's row. Each kind gives
 * its layout, its part of a new record, its list to mark changed and its share subject.
 */
public abstract class NewFetalRecordActivity extends TXYActivity implements OnClickListener {

	public static final int ACTION_NEW_RECORD = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_UPLOAD = 3;

	protected int ACTION = 0;

	protected FetalTypeModel recordModel;

	protected EditText etContent;
	private TextView tvLocation;

	private LocationClient mLocationClient;

	protected abstract int getLayoutId();

	/** Marks the list that shows these records as changed. */
	protected abstract void setRecordChanged();

	protected abstract String getShareSubject();

	/** True where an uploaded record is shared at once on opening, its link alone, without the screen. */
	protected boolean sharesLinkAtOnce() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ACTION = getIntent().getIntExtra("action", 0);
		recordModel = (FetalTypeModel) getIntent().getSerializableExtra("model");
		if (ACTION == ACTION_SHARE && sharesLinkAtOnce()) {
			share();
			return;
		}
		setContentView(getLayoutId());
		mLocationClient = ((TXYApplication) this.getApplication()).mLocationClient;
		((TXYApplication) this.getApplication()).InitLocation();
		initView();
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

	protected void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setBackgroundResource(R.drawable.btn_publish_selector);
		topTitle = (TextView) findViewById(R.id.top_title);
		if (ACTION == ACTION_SHARE) {
			topTitle.setText("分享");
		} else if (ACTION == ACTION_UPLOAD) {
			topTitle.setText("上传");
		} else {
			topTitle.setText("新记录");
		}
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		((TXYApplication) this.getApplication()).tvLocationResult = tvLocation;
		etContent = (EditText) findViewById(R.id.edt_content);
		if (recordModel != null && recordModel.getContent() != null) {
			etContent.setText(recordModel.getContent());
		}
	}

	/** A new record's time, pregnancy week and day, circle and place; each kind adds its own. */
	protected void buildSendModel() {
		recordModel.setCreateon(DateTimeUtil.formatDateByTimeMillis(System.currentTimeMillis()));
		recordModel.setGestationalweeks(week);
		recordModel.setGestationalday(day);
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

	/** Hands the words (or the subject) and the record's share link to the app the user picks. */
	private void share() {
		String content = recordModel.getContent();
		String text = sharesLinkAtOnce() ? recordModel.getShareUrl()
				: (content == null || "".equals(content) ? getShareSubject() : content) + " " + recordModel.getShareUrl();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "分享到"));
		finishActivity();
	}

	private class NewRecordAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog = null;
		private boolean hasNetwork = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(NewFetalRecordActivity.this) == NetUtil.NETWORN_NONE) {
				hasNetwork = false;
				if (ACTION == ACTION_NEW_RECORD) {
					progressDialog = DialogUtil.showDialogNoTitle(NewFetalRecordActivity.this, "网络不可用，正为您保存到本地");
				} else {
					Toast.makeText(NewFetalRecordActivity.this, "网络不可用，记录上传失败!", Toast.LENGTH_SHORT).show();
					cancel(true);
				}
			} else {
				progressDialog = DialogUtil.showDialogNoTitle(NewFetalRecordActivity.this, "请稍候....");
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (ACTION == ACTION_NEW_RECORD) {
				// kept locally first: offline, or after a failed upload, the upload service sends it later
				buildSendModel();
				recordModel.setUploaded(false);
				saveRecord2DB();
				setRecordChanged();
			}
			if (!hasNetwork) {
				return false;
			}
			// uploads by category, with the mp3 where there is one; on success the local row gives way to the server's copy
			return new FetalTypeTaskExecutor(NewFetalRecordActivity.this, recordModel).execute();
		}

		@Override
		protected void onPostExecute(Boolean uploaded) {
			super.onPostExecute(uploaded);
			try {
				if (uploaded) {
					setRecordChanged();
					Toast.makeText(NewFetalRecordActivity.this, ACTION == ACTION_NEW_RECORD ? "添加记录成功!" : "上传成功!",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else if (ACTION == ACTION_NEW_RECORD) {
					Toast.makeText(NewFetalRecordActivity.this, hasNetwork ? "上传失败，已保存到本地!" : "已保存到本地!",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else {
					Toast.makeText(NewFetalRecordActivity.this, "记录上传失败!", Toast.LENGTH_SHORT).show();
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
			// 未登录时不发布
			if (userid != 0 && recordModel != null) {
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
