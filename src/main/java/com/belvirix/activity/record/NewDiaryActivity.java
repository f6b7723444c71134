package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.api.request.DiaryRequest;
import com.belvirix.api.response.DiaryTypeResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.app.TXYApplication;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.camerapicker.GridAdapter;
import com.belvirix.util.camerapicker.GridViewCallback;
import com.belvirix.util.common.DateTimeUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.WidgetWhUtil;
import com.belvirix.util.photopicker.Bimp;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.view.PopupWindows;
import com.belvirix.view.emotion.CirclePageIndicator;
import com.belvirix.view.emotion.Emotions;
import com.belvirix.view.emotion.FaceAdapter;
import com.belvirix.view.emotion.FacePageAdeapter;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.components.DialogUtil;
import com.baidu.location.LocationClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a moment (时刻, category 5, extra isFromDiary true) or an album entry (亲子相机,
 * category 7): text with emotions, the location and up to nine photos, as NewMemorialActivity
 * without the milestone tags. Extra action 1 writes a new record: online it is uploaded with
 * diaryApi.AddDiary, offline it is saved for the upload service. Action 3 uploads the local record
 * of extra recordModel.
 */
public class NewDiaryActivity extends TXYActivity implements OnClickListener, GridViewCallback {

	public static final int ACTION_NEW_RECORD = 1;
	public static final int ACTION_UPLOAD = 3;

	private RelativeLayout rl_attachment;
	private RelativeLayout rl_gridview;
	private GridView gridview;
	private GridAdapter gridAdapter;
	private TextView tvLocation;
	private int imgWH;
	private int formerListSize = 0;

	private EditText etContent;

	private int ACTION = 0;
	private boolean isFromDiary = true;
	private DiaryTypeModel recordModel;

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_memorial);
		mLocationClient = ((TXYApplication) this.getApplication()).mLocationClient;
		((TXYApplication) this.getApplication()).InitLocation();
		initView();
		initData();
		initAttachment();
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
		initEmotionAll();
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
		// a diary has no milestone tag
		findViewById(R.id.indicator2).setVisibility(View.GONE);
	}

	private void initData() {
		Intent intent = getIntent();
		ACTION = intent.getIntExtra("action", ACTION_NEW_RECORD);
		isFromDiary = intent.getBooleanExtra("isFromDiary", true);
		recordModel = (DiaryTypeModel) intent.getSerializableExtra("recordModel");
		topTitle.setText(isFromDiary ? "时刻" : "亲子相机");
		if (ACTION == ACTION_UPLOAD && recordModel != null) {
			etContent.setText(Emotions.convertNormalStringToSpannableString(this, recordModel.getContent(), true));
		}
	}

	private void initAttachment() {
		rl_attachment = (RelativeLayout) findViewById(R.id.rl_attachment);
		if (ACTION == ACTION_UPLOAD) {
			RelativeLayout rl_upload_record = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.attach_upload_diary, null);
			ImageView mIcon = (ImageView) rl_upload_record.findViewById(R.id.icon);
			TextView tvTypeName = (TextView) rl_upload_record.findViewById(R.id.tvTypeName);
			mIcon.setBackgroundResource(isFromDiary ? R.drawable.record_pop_moment : R.drawable.record_pop_camera);
			tvTypeName.setText(isFromDiary ? "时刻" : "亲子相机");
			rl_attachment.removeAllViews();
			rl_attachment.addView(rl_upload_record);
		} else {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			imgWH = (wm.getDefaultDisplay().getWidth() - WidgetWhUtil.dip2px(this, 47)) / 4;
			rl_gridview = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.attach_diary_gridview, null);
			gridview = (GridView) rl_gridview.findViewById(R.id.noScrollgridview);
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridAdapter = new GridAdapter(this);
			gridview.setAdapter(gridAdapter);
			gridAdapter.registerAdapterCallback(this);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the cell after the last photo adds one
					if (position == ImageBoss.selectedImgUrlList.size()) {
						ImageBoss.IS_NEED_CROP = false;
						new PopupWindows(NewDiaryActivity.this, gridview);
					}
				}
			});
			setGridHeight(0);
		}
	}

	/** Lays the grid out for the photos and, under nine, the add cell, four to a line. */
	private void setGridHeight(int imageListSize) {
		int cells = imageListSize < 9 ? imageListSize + 1 : imageListSize;
		int lines = (cells + 3) / 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = lines * imgWH + 6 + (lines - 1) * WidgetWhUtil.dip2px(this, 5);
		rl_gridview.setLayoutParams(params);
		rl_attachment.removeAllViews();
		rl_attachment.addView(rl_gridview);
	}

	@Override
	public void informDataChanged() {
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocationClient.start();
		if (ACTION == ACTION_NEW_RECORD) {
			int imageListSize = ImageBoss.selectedImgUrlList.size();
			if (formerListSize != imageListSize) {
				formerListSize = imageListSize;
				setGridHeight(imageListSize);
				gridAdapter.update();
			}
		}
	}

	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageBoss.resetImgData();
		if (gridAdapter != null)
			gridAdapter.unRegisterAdapterCallback();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			if (userid != 0) {
				if (recordModel == null)
					recordModel = new DiaryTypeModel();
				recordModel.setContent(etContent.getText().toString().trim());
				if (ACTION == ACTION_NEW_RECORD || ACTION == ACTION_UPLOAD) {
					new NewRecordAsyncTask().execute(recordModel);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			try {
				ImageBoss.handleResult(this, requestCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Fills the record to send; runs off the UI thread. */
	private void buildSendModel() {
		long dateTime = System.currentTimeMillis();
		recordModel.setCreateOn(DateTimeUtil.formatDateByTimeMillis(dateTime));
		recordModel.setDateTime(dateTime);
		recordModel.setUserid(userid);
		recordModel.setCircleid(1);
		recordModel.setTitle("title");
		recordModel.setWeek(week);
		recordModel.setDayPlus(day);
		recordModel.setCategoryid(isFromDiary ? 5 : 7);
		String location = ((TXYApplication) this.getApplication()).strLocation;
		recordModel.setLocation(location == null ? "" : location);

		List<byte[]> imageByteList = new ArrayList<byte[]>();
		if (ACTION == ACTION_NEW_RECORD) {
			// the compressed copies of this try alone
			ImageBoss.compressedImgUrlList.clear();
			for (String pathStr : ImageBoss.selectedImgUrlList) {
				try {
					addJpeg(imageByteList, Bimp.getCompressedBigBmp(this, pathStr), 80);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			if (!ImageBoss.compressedImgUrlList.isEmpty()) {
				recordModel.setStrImgLocalPathList(ListStringUtil.List2String(ImageBoss.compressedImgUrlList));
			}
		} else {
			for (String pathStr : ListStringUtil.String2List(recordModel.getStrImgLocalPathList())) {
				addJpeg(imageByteList, Bimp.getBitmap(this, pathStr), 100);
			}
		}
		recordModel.setFileByteList(imageByteList);
	}

	private static void addJpeg(List<byte[]> list, Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		list.add(baos.toByteArray());
		bitmap.recycle();
	}

	private void saveRecord2DB() {
		try {
			FinalDb.create(this, "babyfun.db", true).save(recordModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteLocalRecord() {
		try {
			FinalDb.create(this, "babyfun.db").deleteByWhere(DiaryTypeModel.class, " id = " + recordModel.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class NewRecordAsyncTask extends AsyncTask<DiaryTypeModel, Void, DiaryTypeResponse> {

		private ProgressDialog progressDialog = null;
		private boolean hasNetwork = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (NetUtil.getNetworkState(NewDiaryActivity.this) == 0) {
				hasNetwork = false;
				if (ACTION == ACTION_NEW_RECORD) {
					progressDialog = DialogUtil.showDialogNoTitle(NewDiaryActivity.this, "网络不可用，正为您保存到本地");
				} else {
					Toast.makeText(NewDiaryActivity.this, "网络不可用，记录上传失败!", Toast.LENGTH_SHORT).show();
					cancel(true);
				}
			} else {
				hasNetwork = true;
				progressDialog = DialogUtil.showDialogNoTitle(NewDiaryActivity.this, "请稍候....");
			}
		}

		@Override
		protected DiaryTypeResponse doInBackground(DiaryTypeModel... params) {
			buildSendModel();
			if (hasNetwork) {
				return DiaryRequest.AddDiary(recordModel);
			}
			recordModel.setUploaded(false);
			saveRecord2DB();
			DiaryListActivity.isRecordChanged = true;
			return null;
		}

		@Override
		protected void onPostExecute(DiaryTypeResponse result) {
			super.onPostExecute(result);
			try {
				if (!hasNetwork) {
					Toast.makeText(NewDiaryActivity.this, "已保存到本地!", Toast.LENGTH_SHORT).show();
					finishActivity();
				} else if (result != null && RequestErrorHandler.handleApiError(result.getError(), NewDiaryActivity.this)) {
					if (ACTION == ACTION_UPLOAD) {
						deleteLocalRecord();
					}
					recordModel.setRecordId(result.getObj().getDiaryid());
					recordModel.setShareUrl(result.getObj().getShareUrl());
					recordModel.setStrImgNetUrlLIst(result.getObj().getFileurl());
					recordModel.setUploaded(true);
					saveRecord2DB();
					DiaryListActivity.isRecordChanged = true;
					Toast.makeText(NewDiaryActivity.this, "添加记录成功!", Toast.LENGTH_SHORT).show();
					finishActivity();
				} else {
					Toast.makeText(NewDiaryActivity.this, "添加记录失败!", Toast.LENGTH_SHORT).show();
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

	// the emotion panel and the keyboard, as in NewMemorialActivity

	private static final int GONE_INVISIBLE = 0x01;
	private static final int INVISIBLE_UP_SOFT = 0x02;
	private static final int UP_EMOTION = 0x03;
	private static final int SOFT_UP_DOWN = 0x04;
	private static final int DOWN_GONE = 0x05;

	private InputMethodManager mInputMethodManager;
	private int HEIGHT_BOTTOM;
	private LinearLayout ll_emotion;
	private LinearLayout rl_emotions;
	private LinearLayout btnEmotion;
	private ViewPager mFaceViewPager;
	private List<String> mFaceMapKeys;
	private int mCurrentPage = 0;
	private int statue = 0;
	private boolean isNeedHide = true;
	private boolean isKeyboardShowing = false;
	private boolean isEmotionShowing = false;

	private void initEmotionAll() {
		mFaceMapKeys = new ArrayList<String>(Emotions.getInstance().getFaceMap().keySet());
		btnEmotion = (LinearLayout) findViewById(R.id.btnEmotion);
		ll_emotion = (LinearLayout) findViewById(R.id.m_table_menu);
		rl_emotions = (LinearLayout) findViewById(R.id.replay_emotion_layout);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		etContent.setOnTouchListener(mOnTouchListener);
		btnEmotion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isKeyboardShowing) {
					isNeedHide = false;
					isEmotionShowing = true;
					isKeyboardShowing = false;
					statue = UP_EMOTION;
					hideInputMethod();
				} else if (isEmotionShowing) {
					isNeedHide = false;
					statue = INVISIBLE_UP_SOFT;
					rl_emotions.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(etContent, 0);
					isKeyboardShowing = true;
					isEmotionShowing = false;
				}
			}
		});
		ll_emotion.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				handleHeightChange();
			}
		});

		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			pages.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(pages);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mFaceViewPager);
		rl_emotions.setVisibility(View.GONE);
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				mCurrentPage = index;
			}
		});
	}

	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (ll_emotion.getVisibility() == View.GONE) {
					HEIGHT_BOTTOM = 0;
					ll_emotion.setVisibility(View.INVISIBLE);
					statue = GONE_INVISIBLE;
					if (!isKeyboardShowing && !isEmotionShowing) {
						isKeyboardShowing = true;
					}
				}
				if (isEmotionShowing) {
					isNeedHide = false;
					statue = INVISIBLE_UP_SOFT;
					rl_emotions.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(etContent, 0);
					isKeyboardShowing = true;
					isEmotionShowing = false;
				}
			}
			return false;
		}
	};

	private void handleHeightChange() {
		int[] newLocation = new int[2];
		ll_emotion.getLocationOnScreen(newLocation);
		if (newLocation[1] == HEIGHT_BOTTOM) {
			if (statue == INVISIBLE_UP_SOFT || statue == UP_EMOTION) {
				if (isNeedHide) {
					statue = SOFT_UP_DOWN;
				} else {
					if (statue == UP_EMOTION)
						rl_emotions.setVisibility(View.VISIBLE);
					isNeedHide = true;
					return;
				}
			}
		}
		switch (statue) {
		case GONE_INVISIBLE:
			HEIGHT_BOTTOM = newLocation[1];
			statue = INVISIBLE_UP_SOFT;
			break;
		case INVISIBLE_UP_SOFT:
			if (ll_emotion.getVisibility() == View.INVISIBLE) {
				ll_emotion.setVisibility(View.VISIBLE);
			}
			break;
		case SOFT_UP_DOWN:
			ll_emotion.setVisibility(View.GONE);
			statue = DOWN_GONE;
			break;
		default:
			break;
		}
	}

	/** One page of faces; the cell at Emotions.NUM deletes before the cursor, a whole "[name]" at once. */
	private GridView getGridView(int page) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, page));
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int selection = Math.max(etContent.getSelectionStart(), 0);
				if (position == Emotions.NUM) {
					if (selection > 0) {
						String text = etContent.getText().toString();
						int start = text.lastIndexOf('[', selection - 1);
						if (text.charAt(selection - 1) == ']' && start >= 0) {
							etContent.getText().delete(start, selection);
						} else {
							etContent.getText().delete(selection - 1, selection);
						}
					}
				} else {
					int count = mCurrentPage * Emotions.NUM + position;
					if (count < mFaceMapKeys.size()) {
						etContent.getText().insert(selection, Emotions.convertNormalStringToSpannableString(
								NewDiaryActivity.this, mFaceMapKeys.get(count), true));
					}
				}
			}
		});
		return gv;
	}

	private void hideInputMethod() {
		if (getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
