/*
 * Builds the screen for writing a memorial record: a text box with an emoji picker, an image grid
 * or (when re-uploading) a card with the saved record's tag, and a paged grid for choosing a
 * milestone tag. onCreate wires the views, reads the intent's action and record, then builds the
 * attachment area, click handlers and emoji panel in that order. Publishing starts
 * NewRecordAsyncTask, which fills recordModel in the background. Online it sends the record
 * through addRecord; offline it stores the record through FinalDb, and after a successful send it
 * saves the server's ids and URLs locally. Image paths come from the static lists in ImageBoss,
 * shared with the picker. The protected hooks let the diary editor subclass change the tags,
 * category, request and list refresh.
 */
package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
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
import com.belvirix.view.memorial.FirstEvents;
import com.belvirix.view.memorial.FirstGridViewAdapter;
import com.belvirix.view.memorial.FirstModel;
import com.belvirix.view.memorial.FirstViewPagerAdapter;
import com.belvirix.view.memorial.IFirstSelectCallback;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.baidu.location.LocationClient;
import com.umeng.socialize.utils.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NewMemorialActivity extends TXYActivity implements
		OnClickListener, GridViewCallback , IFirstSelectCallback {

	/**
	 * Values of the "action" intent extra kept in ACTION; the default of 0 matches none of them,
	 * so neither publishing branch runs.
	 */
	public static final int ACTION_ERROR = -1;
	public static final int ACTION_NEW_RECORD = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_UPLOAD = 3;

	private static final String TAG = "NewMemorialActivity";

	// // for image gridview
	private RelativeLayout rl_upload_record;
	private RelativeLayout rl_gridview;
	private RelativeLayout rl_indicator;
	private RelativeLayout rl_attachment;
	private GridView gridview;
	private GridAdapter gridAdapter;
	private TextView tvLocation;
	private WindowManager wm;
	private int imgWH;
	/**
	 * Image count at the last grid resize; onResume resizes only when the selection has grown
	 * beyond it.
	 */
	private int formerListSize = 0;
	private int imageListSize = 0;
	/**
	 * Cells the image grid shows: the images plus one add cell while fewer than 9 are picked.
	 */
	private int gridShowImgSize = 0;

	// for tag
	private ViewPager viewPager;
	private FirstViewPagerAdapter adapter;
	private ImageView ivIndicator1, ivIndicator2, ivIndicator3;
	private ArrayList<GridView> gridViewList;
	private ArrayList<FirstGridViewAdapter> gridAdapterList;
	private List<FirstModel> eventList = new ArrayList<FirstModel>();
	/**
	 * Tags per pager page; a double so the division in initFirstViewPager rounds up through
	 * Math.ceil.
	 */
	private static final double APP_PAGE_SIZE = 9.0;
	private int gridViewDisplayHeight;
	private int currentPage = 0;
	/**
	 * Index into eventList of the chosen tag across all pages; it stays 0 until a tag is tapped,
	 * so setType then uses the first event.
	 */
	private int absoluteSelectedItem;

	// for header and bottom
	private EditText etContent;

	// for data
	private int ACTION = 0;

	protected DiaryTypeModel recordModel;

	private LocationClient mLocationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_memorial);
		// Started in onResume and stopped in onStop, so location updates run only while the screen
		// is visible.
		mLocationClient = ((TXYApplication) this.getApplication()).mLocationClient;
		((TXYApplication) this.getApplication()).InitLocation();
		// initView must run first because initData writes into etContent and topTitle, and
		// initData must come before initAttachment because ACTION and recordModel pick its branch.
		initView();
		initData();
		initAttachment();
		initEvent();
		initEmotionAll();
	}

	private void initIndicator() {
		ivIndicator1 = (ImageView) findViewById(R.id.ivIndicator1);
		ivIndicator2 = (ImageView) findViewById(R.id.ivIndicator2);
		ivIndicator3 = (ImageView) findViewById(R.id.ivIndicator3);
		setIndicator(currentPage);
	}

	private void initFirstViewPager() {
		eventList = FirstEvents.getInstance().getEventList();
		// Rounds up so a partial last page still gets a grid, e.g. 20 events / 9.0 = 2.22, giving
		// 3 pages.
		int PageCount = (int) Math.ceil(eventList.size() / APP_PAGE_SIZE);
		gridViewList = new ArrayList<GridView>();
		gridAdapterList = new ArrayList<FirstGridViewAdapter>();
		for (int i = 0; i < PageCount; i++) {
			GridView appPage = new GridView(this);
			// Each adapter gets the whole event list plus its page index, and registers this
			// activity so taps call resetOthers.
			FirstGridViewAdapter mAdapter = new FirstGridViewAdapter(this,
					eventList, i);
			gridAdapterList.add(mAdapter);
			mAdapter.registerCallback(this);
			appPage.setAdapter(mAdapter);
			appPage.setNumColumns(3);
			// Fixed height of 144 px per row for three rows.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 144 * 3);
			appPage.setLayoutParams(lp);

			gridViewList.add(appPage);
		}
		viewPager = (ViewPager) findViewById(R.id.myviewpager);
		adapter = new FirstViewPagerAdapter(this, gridViewList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * set the indicator's color
	 * 
	 * @param position
	 */
	private void setIndicator(int position) {
		// Only positions 0 to 2 change the three dots; currentPage is updated for any position.
		switch (position) {
		case 0:
			ivIndicator1.setImageResource(R.drawable.indicator_selected);
			ivIndicator2.setImageResource(R.drawable.indicator_normal);
			ivIndicator3.setImageResource(R.drawable.indicator_normal);
			break;
		case 1:
			ivIndicator1.setImageResource(R.drawable.indicator_normal);
			ivIndicator2.setImageResource(R.drawable.indicator_selected);
			ivIndicator3.setImageResource(R.drawable.indicator_normal);
			break;
		case 2:
			ivIndicator1.setImageResource(R.drawable.indicator_normal);
			ivIndicator2.setImageResource(R.drawable.indicator_normal);
			ivIndicator3.setImageResource(R.drawable.indicator_selected);
			break;
		}
		currentPage = position;
	}

	@Override
	// make sure there's only one item is selected at the same time
	public void resetOthers(int page, int selectedItem) {
		// Flattens the page-relative cell into an eventList index, e.g. page 1, cell 4 gives 1 * 9
		// + 4 = 13.
		absoluteSelectedItem = (int) (currentPage * APP_PAGE_SIZE + selectedItem);
		for (int i = 0; i < gridViewList.size(); i++) {
			// Clears the highlight on every other page so only one tag looks selected.
			if (i != currentPage)
				gridAdapterList.get(i).setSelected(-1);
		}
	}

	private void initAttachment() {
		rl_attachment = (RelativeLayout) findViewById(R.id.rl_attachment);
		// Re-uploading shows the saved record's tag icon and name in place of the image grid and
		// the tag pager, so recordModel must already be set by initData.
		if (ACTION == ACTION_UPLOAD) {
			rl_upload_record = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.attach_upload_diary, null);
			rl_indicator = (RelativeLayout) findViewById(R.id.indicator2);
			rl_indicator.setVisibility(View.GONE);
			ImageView mIcon = (ImageView) rl_upload_record
					.findViewById(R.id.icon);
			TextView tvTypeName = (TextView) rl_upload_record
					.findViewById(R.id.tvTypeName);
			int resourId = recordModel.getLocalResourceId();
			mIcon.setBackgroundResource(resourId);
			String firstTypeName = recordModel.getMemorialType();
			tvTypeName.setText(firstTypeName);
			rl_attachment.removeAllViews();
			rl_attachment.addView(rl_upload_record);
		} else {
			// The cell size must be known before setGridHeight uses it.
			getImageWH();
			rl_gridview = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.attach_diary_gridview, null);
			gridview = (GridView) rl_gridview.findViewById(R.id.noScrollgridview);
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridAdapter = new GridAdapter(this);
			gridview.setAdapter(gridAdapter);
			gridAdapter.registerAdapterCallback(this);
			gridview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// Positions 0 to size-1 are picked images, so the position equal to the list
					// size is the trailing add cell, which opens the picker popup without
					// cropping.
					if (arg2 == ImageBoss.selectedImgUrlList.size()) {
						ImageBoss.IS_NEED_CROP = false;
						new PopupWindows(NewMemorialActivity.this, gridview);
					}
				}
			});
			setGridHeight();

			initTags();
		}
	}

	/** The milestone tag pager; the diary editor, a subclass, has none. */
	protected void initTags() {
		//--init FirstViewPager
		initFirstViewPager();
		//--init indictor
		initIndicator();
	}

	private void setGridHeight() {
		
		gridShowImgSize = imageListSize;
		// Below 9 images an extra cell holds the add button; at 9 it is dropped.
		if (imageListSize < 9) {
			gridShowImgSize = imageListSize + 1;
		}
		
		int lines = getImageLines(gridShowImgSize, 4);
		
		// Height is rows of cells plus 6 px and a 5 dp gap between rows, e.g. 4 images gives 5
		// cells, 2 rows, so 2 * imgWH + 6 + 1 * 5 dp.
		gridViewDisplayHeight = lines * imgWH + 6
				+ (lines - 1) * WidgetWhUtil.dip2px(this, 5);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = gridViewDisplayHeight;
		rl_gridview.setLayoutParams(params);
		// Replaces whatever the attachment area holds with the resized grid.
		rl_attachment.removeAllViews();
		rl_attachment.addView(rl_gridview);
	}

	private void getImageWH() {
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Four square cells share the screen width after 47 dp is taken off for margins and gaps.
		imgWH = (wm.getDefaultDisplay().getWidth() - WidgetWhUtil.dip2px(
				this, 47)) / 4;
	}

	@Override
	public void informDataChanged() {
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Rounds up to whole rows, e.g. 5 cells over 4 columns gives quotient 1, remainder 1, so 2
	 * rows; 0 cells gives 0 rows.
	 */
	private int getImageLines(int size, int colums) {
		int line;
		int quotient = size / colums;
		int remainder = size % colums;
		if (remainder > 0) {
			line = quotient + 1;
		} else {
			line = quotient;
		}
		return line;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared picker state so the next screen starts with no images.
		ImageBoss.resetImgData();
		if (ACTION == ACTION_NEW_RECORD)
			gridAdapter.unRegisterAdapterCallback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocationClient.start();

		if (ACTION == ACTION_NEW_RECORD) {
			imageListSize = ImageBoss.selectedImgUrlList.size();
			// Resizes only when images were added after returning from the picker; a smaller count
			// leaves the grid as it was.
			if (formerListSize < imageListSize) {
				formerListSize = imageListSize;
				setGridHeight();
				gridAdapter.update();
			}
		}
		Log.v(TAG, "onResume");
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
		topTitle.setText(R.string.newRecordTitle);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		((TXYApplication) this.getApplication()).tvLocationResult = tvLocation;
		etContent = (EditText) findViewById(R.id.edt_content);
	}

	private void initData() {
		try {
			Intent inIntent = getIntent();
			// Missing extras throw inside the try and are only logged, which leaves recordModel
			// null; onClick then creates an empty model.
			ACTION = inIntent.getIntExtra("action", 0);
			recordModel = (DiaryTypeModel) inIntent.getExtras().getSerializable(
					"recordModel");
			// A re-upload starts from the record's own text.
			if (ACTION == ACTION_UPLOAD)
				etContent.setText(Emotions.convertNormalStringToSpannableString(this, recordModel.getContent(), true));
			topTitle.setText("新记录");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
	}

	/**
	 * Runs on the AsyncTask's background thread, filling recordModel with time, user, tag,
	 * location and image bytes before sending.
	 */
	private void buildSendModel() {

		// userid,Categoryid,CircleId,Title,Week,DateTime,DayPlus,Location
		long dateTime = System.currentTimeMillis();
		String strTime = DateTimeUtil.formatDateByTimeMillis(dateTime);
		recordModel.setCreateOn(strTime);
		recordModel.setDateTime(dateTime);
		recordModel.setUserid(userid);
		recordModel.setCircleid(1);
		recordModel.setTitle("title");
		recordModel.setWeek(week);
		recordModel.setDayPlus(day);
		setType();
		String location = ((TXYApplication) this.getApplication()).strLocation;
		// A missing location is stored as an empty string.
		recordModel.setLocation(location == null ? "" : location);

		if (ACTION == ACTION_NEW_RECORD) {

			int listSize = ImageBoss.selectedImgUrlList.size();
			if (listSize > 0) {
				List<String> imgPathList = ImageBoss.selectedImgUrlList;
				List<byte[]> imageByteList = new ArrayList<byte[]>();
				ByteArrayOutputStream baos;
				// Each picked image is scaled by Bimp and stored as JPEG at quality 80; an image
				// that throws or runs out of memory is logged and skipped, so the byte list can be
				// shorter than the path list.
				for (String pathStr : imgPathList) {
					baos = new ByteArrayOutputStream();
					try {
						Bitmap imgMap = Bimp.getCompressedBigBmp(this, pathStr);
						imgMap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
						imageByteList.add(baos.toByteArray());
						imgMap.recycle();
						baos.flush();
						baos.close();

					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				recordModel.setFileByteList(imageByteList);
				// Keeps the compressed images' local paths as one string so a later re-upload can
				// rebuild them.
				recordModel.setStrImgLocalPathList(ListStringUtil
						.List2String(ImageBoss.compressedImgUrlList));
			}

		} else if (ACTION == ACTION_UPLOAD) {

			// The stored path string is turned back into a list, and those images are sent at JPEG
			// quality 100.
			List<String> imgPathList = ListStringUtil.String2List(recordModel
					.getStrImgLocalPathList());
			int listSize = ListStringUtil.String2List(
					recordModel.getStrImgLocalPathList()).size();
			if (listSize > 0) {
				ByteArrayOutputStream baos;
				List<byte[]> imageByteList = new ArrayList<byte[]>();
				for (String pathStr : imgPathList) {
					baos = new ByteArrayOutputStream();
					try {
						Bitmap imgMap = Bimp.getBitmap(this, pathStr);
						imgMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						imageByteList.add(baos.toByteArray());
						imgMap.recycle();
						baos.flush();
						baos.close();
						
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				recordModel.setFileByteList(imageByteList);
			}

		}

	}

	/** The category and a new record's milestone tag; the diary editor sets its own category. */
	protected void setType() {
		// Category 6 marks a memorial; only new records take their tag from the pager, while
		// re-uploads keep the tag already in the model.
		recordModel.setCategoryid(6);
		if (ACTION == ACTION_NEW_RECORD) {

			// Uses absoluteSelectedItem from resetOthers as an eventList index.
			recordModel
					.setLocalResourceId(eventList.get(absoluteSelectedItem)
							.getResourceId());
			recordModel
					.setMemorialTypeId(eventList.get(absoluteSelectedItem)
							.getMemorialTypeId());
			recordModel
					.setMemorialType(eventList.get(absoluteSelectedItem)
							.getMemorialType());
		}
	}

	/** Sends the record; the diary editor sends it with AddDiary. */
	protected DiaryTypeResponse addRecord() {
		return DiaryRequest.AddMemorial(recordModel);
	}

	/** Tells the record's list to reload; the diary editor tells the diary list. */
	protected void setListChanged() {
		MemorialListActivity.isRecordChanged = true;
	}

	private void saveRecord2DB() {
		try {
			// Saves the whole model, including the uploaded flag and any server fields set before
			// the call.
			FinalDb fdb = FinalDb.create(this, "babyfun.db", true);
			fdb.save(recordModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class NewRecordAsyncTask extends
			AsyncTask<DiaryTypeModel, Void, DiaryTypeResponse> {

		private ProgressDialog progressDialog = null;
		/**
		 * Set on the UI thread in onPreExecute and read in doInBackground and onPostExecute to
		 * pick the online or offline path.
		 */
		private boolean hasNetwork = true;

		@Override
		protected DiaryTypeResponse doInBackground(DiaryTypeModel... params) {

			// buildSendModel runs here for both paths, so offline saves also carry the image bytes
			// and tag.
			buildSendModel();
			DiaryTypeResponse response = null;

			if (hasNetwork) {
				response = addRecord();
			} else {
				// Offline, the record is marked not uploaded and stored locally, and the response
				// stays null.
				setListChanged();
				recordModel.setUploaded(false);
				saveRecord2DB();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Offline new records get a saving dialog, while offline re-uploads only show a toast
			// and cancel the task.
			if (NetUtil.getNetworkState(NewMemorialActivity.this) == NetUtil.NETWORN_NONE) {
				hasNetwork = false;
				if (ACTION == ACTION_NEW_RECORD) {
					progressDialog = DialogUtil.showDialogNoTitle(
							NewMemorialActivity.this, "网络不可用，正为您保存到本地");
				} else if (ACTION == ACTION_UPLOAD) {
					Toast.makeText(NewMemorialActivity.this, "网络不可用，记录上传失败!",
							Toast.LENGTH_SHORT).show();
					cancel(true);
				}
			} else {
				hasNetwork = true;
				progressDialog = DialogUtil.showDialogNoTitle(
						NewMemorialActivity.this, "请稍候....");
			}
		}

		@Override
		protected void onPostExecute(DiaryTypeResponse result) {
			super.onPostExecute(result);
			try {
				// The offline case finishes the screen whether or not the local save worked.
				if (!hasNetwork) {
					Toast.makeText(NewMemorialActivity.this, "已保存到本地!",
							Toast.LENGTH_SHORT).show();
					finishActivity();
				} else if (result != null) {
					ApiError error = result.getError();
					// A true result from handleApiError is the only path that updates the model
					// and closes the screen; false shows a failure toast and keeps the screen
					// open.
					if (RequestErrorHandler.handleApiError(error,
							NewMemorialActivity.this)) {
						if (ACTION == ACTION_UPLOAD) {
							// A re-upload first deletes the old local row by id, then saves the
							// model again below with the server's record id, share URL and file
							// URLs.
							deleteLocalRecord();
						}
						setListChanged();
						int recordId = result.getObj().getDiaryid();
						recordModel.setRecordId(recordId);
						String shareUrl = result.getObj().getShareUrl();
						recordModel.setUploaded(true);
						recordModel.setShareUrl(shareUrl);
						String fileUrl = result.getObj().getFileurl();
						recordModel.setStrImgNetUrlLIst(fileUrl);
						saveRecord2DB();
						setListChanged();
						Toast.makeText(NewMemorialActivity.this, "添加记录成功!",
								Toast.LENGTH_SHORT).show();
						finishActivity();
					} else {
						Toast.makeText(NewMemorialActivity.this, "添加记录失败!",
								Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the dialog closes even when reading the response throws.
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
				}
			}
		}
	}

	private void deleteLocalRecord() {
		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			// Matches the model's local id, so only the row this record was loaded from is
			// removed.
			String whereArg = " id = " + recordModel.getId();
			fdb.deleteByWhere(DiaryTypeModel.class, whereArg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		// Read for every click, but only used by the publish button.
		String content = etContent.getText().toString().trim();
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			// Publishing needs a non-zero userid; otherwise the click does nothing.
			if (userid != 0) {
				if (recordModel == null)
					recordModel = new DiaryTypeModel();

				recordModel.setContent(content);
				// Any other action value sets the content but sends nothing.
				if (ACTION == ACTION_NEW_RECORD || ACTION == ACTION_UPLOAD) {
					new NewRecordAsyncTask()
							.execute(new DiaryTypeModel[] { recordModel });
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
		Log.v("NewMemorialActivity ", "onActivityResult");
		if (resultCode == RESULT_OK) {
			try{
				// Only successful results reach the picker handler, and its exceptions are logged
				// so the screen stays open.
				ImageBoss.handleResult(this, requestCode);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private InputMethodManager mInputMethodManager;

	/**
	 * Screen y of the emoji bar when the keyboard is closed, saved on the first layout after a
	 * tap; matching it later means the keyboard has gone down.
	 */
	private int HEIGHT_BOTTOM;

	/**
	 * States of statue, moved by taps and by handleHeightChange on each layout pass.
	 */
	private static final int GONE_INVISIBLE = 0x01;
	private static final int INVISIBLE_UP_SOFT = 0x02;
	private static final int UP_EMOTION = 0x03;
	
	private static final int SOFT_UP_DOWN = 0x04;// IME隐藏时reset视图
	private static final int DOWN_GONE = 0x05;

	private LinearLayout ll_emotion;
	private ViewPager mFaceViewPager;
	private List<String> mFaceMapKeys;

	private EditText edtContent;

	private LinearLayout btnEmotion; // 表情图标
	private LinearLayout rl_emotions;
	// 监听
	private ViewTreeObserver mViewObserver;

	private int[] oldLocation = new int[2]; // 表情图标屏幕位置

	private int mCurrentPage=0;

	/**
	 * Current panel state, one of the constants above.
	 */
	private int statue = 0;

	/**
	 * False when the keyboard is closing only to make room for the emoji grid, so
	 * handleHeightChange must not hide the bar.
	 */
	private boolean isNeedHide = true;
	private boolean isKeyboardShowing = false;
	private boolean isEmotionShowing = false;

	private void initEmotionAll() {
		initEmotion();
		initFaceView();
		initFaceEvent();
		initFacePage();
	}

	/**
	 * 表情监听
	 */
	private void initEmotionEvent() {
		edtContent.setOnTouchListener(mOnTouchListener);
		btnEmotion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the keyboard up, this marks the emoji grid as wanted and hides the
				// keyboard; handleHeightChange shows the grid once the bar is back at its resting
				// height.
				if (isKeyboardShowing) {
					isNeedHide = false;
					isEmotionShowing = true;
					isKeyboardShowing = false;
					statue = UP_EMOTION;// 上移至表情
					hideInputMethod();
				} else if (isEmotionShowing) {
					isNeedHide = false;

					statue = INVISIBLE_UP_SOFT;
					rl_emotions.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(edtContent, 0);
					isKeyboardShowing = true;
					isEmotionShowing = false;
				}
			}
		});
	}

	/**
	 * 监听touch
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// The first tap while the bar is hidden makes it invisible so it keeps its layout
				// space, and switches to GONE_INVISIBLE so the next layout pass records its
				// resting y.
				if (ll_emotion.getVisibility() == View.GONE) {
					HEIGHT_BOTTOM = 0;
					ll_emotion.setVisibility(View.INVISIBLE);
					statue = GONE_INVISIBLE;

					// 标记为软键盘显示时点击
					if (!isKeyboardShowing && !isEmotionShowing) {
						isKeyboardShowing = true;
					}

				}

				// Tapping the text while the grid is open swaps it for the keyboard, as the emoji
				// button does.
				if (isEmotionShowing) {
					isNeedHide = false;

					statue = INVISIBLE_UP_SOFT;
					rl_emotions.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(edtContent, 0);
					isKeyboardShowing = true;
					isEmotionShowing = false;
				}

				break;
			}

			// Returning false lets the EditText still handle the touch, placing the cursor and
			// opening the keyboard.
			return false;
		}
	};
	/**
	 * 监听软键盘弹起收起
	 */
	private OnGlobalLayoutListener mLayoutListener = new OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Layout passes fire as the keyboard opens or closes, which is how this code detects
			// keyboard changes.
			handleHeightChange();
		}
	};

	private void handleHeightChange() {
		int[] newLocation = new int[2];
		ll_emotion.getLocationOnScreen(newLocation);

		// statue 1, 刚好开始弹起/消失 2
		if (newLocation[1] == HEIGHT_BOTTOM) {
			// Back at rest means the keyboard closed: with isNeedHide the bar is hidden through
			// SOFT_UP_DOWN; otherwise the closing was for the emoji grid, which is shown after
			// UP_EMOTION, and the flag is reset.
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
			// Records the resting y; later passes compare against it.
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
		case DOWN_GONE:

			break;

		}
	}

	/**
	 * 加载表情
	 */
	private void initEmotion() {

		Set<String> keySet = Emotions.getInstance()
				.getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		// Copies the keys into a list so positions line up with the map's values, which the emoji
		// click handler reads through values().toArray().
		mFaceMapKeys.addAll(keySet);
	}

	/**
	 * 初始化控件
	 */
	private void initFaceView() {
		edtContent = (EditText) findViewById(R.id.edt_content);
		btnEmotion = (LinearLayout) findViewById(R.id.btnEmotion);
		ll_emotion = (LinearLayout) findViewById(R.id.m_table_menu);
		rl_emotions = (LinearLayout) findViewById(R.id.replay_emotion_layout);
		oldLocation[0] = 0;
		oldLocation[1] = 0;
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
	}

	/**
	 * 初始化表情事件
	 */
	private void initFaceEvent() {

		initEmotionEvent();

		mViewObserver = ll_emotion.getViewTreeObserver();
		mViewObserver.addOnGlobalLayoutListener(mLayoutListener);

		// 输入法管理
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * 加载ViewPager
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Builds six emoji pages, each with its own FaceAdapter page index.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		rl_emotions.setVisibility(View.GONE);

		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Keeps the current emoji page, which turns a grid position into a map index.
				mCurrentPage = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 表情页界面
	 * 
	 * @param i
	 * @return
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(NewMemorialActivity.this, i));
		// Blocks move events so swipes page the ViewPager instead of scrolling the grid.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The cell at index Emotions.NUM, after the page's emotions, is the delete key.
				if (position == Emotions.NUM) {// 删除键的位置

					// 如果是最后一个删除图标，要把文字全部删掉，而不是仅仅删掉一个图标
					int selection = edtContent.getSelectionStart();
					String text = edtContent.getText().toString();
					// At the start of the text there is nothing to delete.
					if (selection > 0) {
						// The substring runs from the character before the cursor to the end of
						// the text. It equals "]" only when that bracket is the last character. In
						// that case, everything from the last "[" to the cursor is removed as one
						// emotion; with no "[" before it, only the bracket goes.
						String lastChar = text.substring(selection - 1);
						if ("]".equals(lastChar) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							int end = selection;
							edtContent.getText().delete(start, end);
							return;
						}
						edtContent.getText().delete(selection - 1, selection);
					}
				} else {

					// Turns page and cell into a map index, e.g. page 2, cell 3 gives 2 *
					// Emotions.NUM + 3.
					int count = mCurrentPage * Emotions.NUM + position;

					Bitmap bit = BitmapFactory.decodeResource(
							NewMemorialActivity.this.getResources(),
							(Integer) Emotions.getInstance().getFaceMap()
									.values().toArray()[count]);

					if (bit != null) {

						int rawHeigh = bit.getHeight();
						int rawWidth = bit.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight)
								/ rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行压缩
						Bitmap newBitmap = Bitmap.createBitmap(bit, 0, 0,
								rawWidth, rawHeigh, matrix, true);

						ImageSpan span = new ImageSpan(
								NewMemorialActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image covers only the bracketed part of the key, and the span is
						// appended at the end of the text, not at the cursor.
						spannableString.setSpan(span, emojiStr
								.indexOf('['), emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						edtContent.append(spannableString);
					} else {
						// When the image can't be decoded, the key text goes in at the cursor, and
						// the cursor moves past it.
						String ori = edtContent.getText().toString();
						int index = edtContent.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						edtContent.setText(stringBuilder.toString());
						edtContent.setSelection(index
								+ mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * 强制Gridview不可以滑移
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInputMethod() {
		try {
			// If no view has focus the call throws, which is caught and logged.
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// tag 管理
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentPage in step with the pager, so resetOthers flattens taps against the
			// page on screen.
			setIndicator(position);
		}

	}
	
}
