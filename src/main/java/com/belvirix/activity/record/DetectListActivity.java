/*
 * Lists the user's fetal heart records from the local database in pages of ten, with an optional
 * sample record pinned at the top. onResume builds the first page from the database. onRefresh and
 * onLoadMore then start GetHrRecordListAsync, which fetches the matching server page, saves any
 * record whose content id is not yet known, requeries the database and cuts the requested page
 * from the local list. localRecordList, localRecordSparseArray, pageIndex and the loading flags
 * are shared between the UI callbacks and the task. The static isRecordChanged flag forces a full
 * reload on the next resume.
 */
package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.detect.HrDetectActivity;
import com.belvirix.adapter.DetectRecordAdapter;
import com.belvirix.api.request.NetRecordRequest;
import com.belvirix.api.response.AllRecordListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.RecordSamplesUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.xlistview.XListView;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎心记录
 */
public class DetectListActivity extends TXYActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener ,View.OnClickListener {

	private static final String TAG = "DetectRecordListActivity";
	private static final int PAGE_SIZE = 10;
	private XListView xlvRecord;
	/**
	 * Rows handed to the adapter: the sample record, if any, followed by every local page loaded
	 * so far.
	 */
	private List<FetalTypeModel> showRecordList = new ArrayList<FetalTypeModel>();
	/**
	 * Every cached record for this user and category 1, newest first; pages are cut from this
	 * list.
	 */
	private List<FetalTypeModel> localRecordList = new ArrayList<FetalTypeModel>();
	/**
	 * Content ids already in the local list, used as a set; an absent key reads back as 0, which
	 * is how updateDBAndRequery spots new server records.
	 */
	private SparseIntArray localRecordSparseArray = new SparseIntArray();
	// 网络是否可用
	private boolean isNetworkAvailable;
	/**
	 * When true, tapping a record returns it to the caller with result code 101 instead of opening
	 * the detail screen.
	 */
	private boolean isToMix = false;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private int pageIndex = 1;
	private DetectRecordAdapter mAdapter;
	private View vertical_line;
	private boolean isNoMoreData = false;
	private boolean isFirstLoading = true;
	/**
	 * Public and static so other screens can set it; the next onResume then clears both lists and
	 * reloads from the database and the server.
	 */
	public static boolean isRecordChanged = false;
	private FetalTypeModel sampleRecord;//示范数据
	private AudioManager audioManager;//音频管理器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_record_list);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initView();
		initData();
		initEvent();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// 只在初次加载才显示
		if (isFirstLoading || isRecordChanged) {
			if (isFirstLoading) {
				progressDialog = DialogUtil.showDialogNoTitle(this, "正在加载数据...");
				progressDialog.setCancelable(true);
			}
			if (isRecordChanged) {
				// queryData and showFirstPage append rather than replace, so without clearing, the
				// old rows would appear twice.
				localRecordList.clear();
				showRecordList.clear();
			}
			// The sample is decided before showFirstPage because that method puts it at the head
			// of the list.
			initSample();//加载sample数据
			showFirstPage();
			// Starts the server sync for page 1 while the first page from the database is already
			// shown.
			onRefresh();
			isRecordChanged = false;
			isFirstLoading = false;
		}
	
	}
	
	private ProgressDialog progressDialog = null;//缓冲进度框
	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("胎心记录");
		
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_top_add_selector));
		
		xlvRecord = (XListView) findViewById(R.id.recordList);
		xlvRecord.setReftimeVisible(false);
		mAdapter = new DetectRecordAdapter(this, showRecordList);
		xlvRecord.setAdapter(mAdapter);
		vertical_line = findViewById(R.id.vertical_line);
	}

	private void initData() {
		isToMix = getIntent().getBooleanExtra("isToMix", false);
	}

	private void initEvent() {

		xlvRecord.setPullLoadEnable(true);
		xlvRecord.setPullRefreshEnable(true);
		xlvRecord.setXListViewListener(this);
		xlvRecord.setOnItemClickListener(this);
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
	}
	
	private void initSample() {
		mConfig.loadConfig();
		// If the config does not load, sampleRecord keeps whatever value it had before.
		if (mConfig.isLoadConfig()) {
			// CONFIG保存Boolean类型 表示是否删除过示范记录
			boolean isUserDeleteSample = mConfig.getBoolean("USER_DELETE_SAMPLE", false);
			if (isUserDeleteSample) {
				sampleRecord = null;
			} else {
				sampleRecord = RecordSamplesUtil.getSampleDetectRecord(this);
			}
		}
	}

	// 展示首页
	private void showFirstPage() {
		queryData();
		// Must follow queryData, since the id set is built from the freshly loaded list.
		initIdSparseArraay();
		if(sampleRecord != null){
			showRecordList.add(sampleRecord);
		}
		List<FetalTypeModel> localPage = getLocalPage(1);
		if (localPage != null) {
			showRecordList.addAll(localPage);
			// Hides the vertical timeline line when there are no local records for it to run
			// alongside.
			if(localPage.size() == 0){
				vertical_line.setVisibility(View.GONE);
			}
		} else {
			vertical_line.setVisibility(View.GONE);
		}
		mAdapter.setDataList(showRecordList);
	}

	// 查询数据库，将所有胎心记录放入localRecordList
	private void queryData() {

		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			String orderby = " createon desc";
			String whereArg = "user_id = " + userid
					+ " and categoryid = 1 ";
			localRecordList.addAll(fdb.findAllByWhere(FetalTypeModel.class,
					whereArg, orderby));
			Log.v(TAG, "localRecordList size is " + localRecordList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 将localRecordSparseArray与localRecordList绑定
	// 网络记录与本地记录比较使用
	private void initIdSparseArraay() {
		for (int i = 0; i < localRecordList.size(); i++) {
			int contentid = localRecordList.get(i).getContentid();
			if (contentid >= 0) {
				localRecordSparseArray.put(contentid, contentid);
			}
		}
	}

	// 页码，从1起
	private List<FetalTypeModel> getLocalPage(int pageIndex) {

		Log.v(TAG, "getLocalPageList method executed");
		int localSize = localRecordList.size();
		// Example: page 2 over 15 records gives offset 10, so items 10 to 14 are returned; page 3
		// gives offset 20, fails the size check and yields an empty list.
		int offset = (pageIndex - 1) * PAGE_SIZE;
		List<FetalTypeModel> getLocalList = new ArrayList<FetalTypeModel>();
		if (localSize >= offset + 1) {
			for (int i = offset; (i < offset + PAGE_SIZE) && (i < localSize); i++) {
				getLocalList.add(localRecordList.get(i));
			}
		}
		return getLocalList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The XListView header views take the first positions, so their count is subtracted to
		// index showRecordList; taps on the header or footer fall outside the range and are
		// ignored.
		int realPos = position - xlvRecord.getHeaderViewsCount();
		if (realPos >= 0 && realPos < showRecordList.size()) {
			FetalTypeModel model = showRecordList.get(realPos);
			model.setFromType(1);//1表示从胎心记录中进入的
			Bundle bundle = new Bundle();
			bundle.putSerializable("recordmodel", model);
			
			if(isToMix){
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(101, intent);
				finishActivity();
			}else{
				Intent intent = new Intent(this,
						DetectDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent, false);
			}
			
		}
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// A refresh always restarts at page 1, which makes onPostExecute rebuild showRecordList
		// from scratch.
		pageIndex = 1;
		new GetHrRecordListAsync().execute(new String[] {
				String.valueOf(userid), String.valueOf(pageIndex),
				String.valueOf(PAGE_SIZE) });
	}

	@Override
	public void onLoadMore() {
		isLoadingMore = true;
		// Once a short page has been seen, no request is made and only the footer indicator is
		// stopped.
		if (!isNoMoreData) {
			pageIndex++;
			new GetHrRecordListAsync().execute(new String[] {
					String.valueOf(userid), String.valueOf(pageIndex),
					String.valueOf(PAGE_SIZE) });
		} else {
			stopLoading();
		}
	}

	public void stopLoading() {
		// Refresh takes priority, so each call stops only one indicator.
		if (isRefreshing) {
			xlvRecord.stopRefresh();
			isRefreshing = false;
		} else {
			if (isLoadingMore) {
				xlvRecord.stopLoadMore();
				isLoadingMore = false;
			}
		}
	}
	
	//获取胎心网络记录 
	private class GetHrRecordListAsync extends
			AsyncTask<String, Void, AllRecordListResponse> {

		@Override
		protected AllRecordListResponse doInBackground(String... params) {

			// 有网络的时候才发出请求获取网络数据
			if (isNetworkAvailable) {
				return NetRecordRequest.GetUserHrRecordList(params[0],
						params[1], params[2]);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(AllRecordListResponse result) {
			super.onPostExecute(result);
			try {
				// 有网络的时候才发出请求获取网络数据
				if (isNetworkAvailable && result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							DetectListActivity.this)) {
						List<FetalTypeModel> netList = result.getList();
						Log.v("获取网络记录列表成功", "获取记录数：" + netList.size());
						
						updateDBAndRequery(netList);
					} else {
						Log.v("获取网络记录列表失败", error.getErrMsg());
					}
				}
				// 如果当前为首页，先清空showRecordList数据
				if (pageIndex == 1) {
					showRecordList.clear();
					if(sampleRecord != null){
						showRecordList.add(sampleRecord);
					}
				}
				// 刷新完成后，读取相应的分页
				List<FetalTypeModel> localPage = getLocalPage(pageIndex);
				if (localPage != null) {
					showRecordList.addAll(localPage);
					mAdapter.setDataList(showRecordList);
					// 当加载页面少于pagesize时
					if (localPage.size() < PAGE_SIZE) {
						xlvRecord.setNoMoreData();
						isNoMoreData = true;
					} else {
						xlvRecord.setHasMoreData();
						isNoMoreData = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismisses the first-load dialog on every path, including failures.
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						DialogUtil.dismiss(progressDialog);
					}
				}
				stopLoading();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 获取网络状态
			if (NetUtil.getNetworkState(DetectListActivity.this) == NetUtil.NETWORN_NONE) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;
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
			// HrDetectActivity opens only while the audio manager reports a wired headset plugged
			// in; otherwise a toast asks the user to connect the fetal heart device.
			if (audioManager.isWiredHeadsetOn()) {
				Intent intent = new Intent(this,HrDetectActivity.class);
				startActivity(intent,false);
			} else {
				Toast.makeText(this, "请连接胎心仪", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新缓存操作
	 * 
	 * @param netList
	 */
	private void updateDBAndRequery(List<FetalTypeModel> netList) {

		boolean isNeedRequery = false;
		for (int i = 0; i < netList.size(); i++) {
			int contentid = netList.get(i).getContentid();
			// 当前网络数据在本地数据库中并不存在
			if (localRecordSparseArray.get(contentid) == 0) {
				localRecordSparseArray.put(contentid, contentid);
				isNeedRequery = true;
				FetalTypeModel record = netList.get(i);
				record.setUploaded(true);
				try {
					FinalDb fdb = FinalDb.create(DetectListActivity.this,
							"babyfun.db", true);
					fdb.save(record);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 只要有一条数据要缓存进数据库，就需要重新查询本地缓存
		if (isNeedRequery) {
			// queryData appends, so the list is cleared first; the whole table is reloaded so the
			// new rows take their place in the newest-first order.
			localRecordList.clear();
			queryData();
		}
	}
}
