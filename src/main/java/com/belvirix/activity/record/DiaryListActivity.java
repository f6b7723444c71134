/*
 * Shows the user's records of one category in pages of ten: either the moments list (category 5)
 * or the parent-child camera list (category 7), chosen by the isFromDiary intent extra. onResume
 * pages from the local database first. GetDiaryRecordListAsync then pulls the matching server
 * page, converts each entity into a DiaryTypeModel with buildAdapterData, saves those whose record
 * id is not yet cached, requeries and cuts the requested page from the local list. initView must
 * run before the first load because it sets isDiary and categoryid, which the query and the
 * request depend on.
 */
package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.adapter.DiaryRecordAdapter;
import com.belvirix.api.request.DiaryRequest;
import com.belvirix.api.response.AllImgTextListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.AllImgTextEntity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.xlistview.XListView;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 时刻与亲子相机记录
 */
public class DiaryListActivity extends TXYActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private XListView xlvRecord;
	private List<DiaryTypeModel> localRecordList = new ArrayList<DiaryTypeModel>();
	private List<DiaryTypeModel> showRecordList = new ArrayList<DiaryTypeModel>();
	/**
	 * Record ids already cached, used as a set; an absent key reads back as 0, which is how
	 * updateDBAndRequery finds new server records.
	 */
	private SparseIntArray localRecordSparseArray = new SparseIntArray();
	private boolean isNetworkAvailable;
	/**
	 * Sent as the category parameter of every server request; initView overwrites it with 5 or 7.
	 */
	private int categoryid = 5;
	private DiaryRecordAdapter mAdapter;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private int pageIndex = 1;
	private int PAGE_SIZE = 10;
	private boolean isNoMoreData = false;
	private boolean isFirstLoading = true;
	/**
	 * Public and static so other screens can set it; the next onResume then clears both lists and
	 * reloads from the database and the server.
	 */
	public static boolean isRecordChanged = false;
	private View vertical_line;
	/**
	 * Read from the intent and handed to the adapter; this class does not use it otherwise.
	 */
	private boolean isToShare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_record_list);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Later resumes without a change skip reloading, so the list already shown stays as is.
		if (isFirstLoading || isRecordChanged) {
			if (isFirstLoading) {
				progressDialog = DialogUtil.showDialogNoTitle(this, "正在加载数据...");
				progressDialog.setCancelable(true);
			}
			if (isRecordChanged) {
				// queryData and showFirstPage append, so without clearing, the rows would appear
				// twice.
				localRecordList.clear();
				showRecordList.clear();
			}
			showFirstPage();
			onRefresh();
			isRecordChanged = false;
			isFirstLoading = false;
		}

	}
	private ProgressDialog progressDialog = null;
	private void initView() {

		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));
		vertical_line = findViewById(R.id.vertical_line);
		
		topTitle = (TextView) findViewById(R.id.top_title);
		isToShare = getIntent().getBooleanExtra("isToShare", false);
		// Defaults to true, so an intent without the extra opens the moments list with category 5.
		isDiary = getIntent().getBooleanExtra("isFromDiary", true);
		if (isDiary) {
			topTitle.setText("时刻");
			
			categoryid = 5;
		} else {
			topTitle.setText("亲子相机");
			
			categoryid = 7;
		}
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_top_add_selector));
		xlvRecord = (XListView) findViewById(R.id.recordList);
		xlvRecord.setReftimeVisible(false);
		mAdapter = new DiaryRecordAdapter(this, showRecordList,isToShare);
		xlvRecord.setAdapter(mAdapter);
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
		xlvRecord.setPullLoadEnable(true);
		xlvRecord.setPullRefreshEnable(true);
		xlvRecord.setXListViewListener(this);
	}

	// 是否是时刻记录的标识
	private boolean isDiary;

	// 展示首页
	private void showFirstPage() {
		queryData();
		// Built after queryData so that the id set reflects the freshly loaded rows.
		initIdSparseArraay();
		List<DiaryTypeModel> localPage = getLocalPage(1);
		if (localPage != null) {
			showRecordList.addAll(localPage);
			if (localPage.size() == 0) {
				vertical_line.setVisibility(View.GONE);
			}
		}else{
			vertical_line.setVisibility(View.GONE);
		}
		mAdapter.setDataList(showRecordList);
	}

	// 查询数据库，将所有日记记录放入localRecordList
	private void queryData() {

		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			String orderby = " createOn desc";
			String whereArg;
			// Both branches mirror categoryid; the query uses the userid column and createOn
			// ordering of DiaryTypeModel.
			if (isDiary) {
				whereArg = " userid = " + userid + " and categoryid = 5";
			} else {
				whereArg = " userid = " + userid + " and categoryid = 7";
			}
			localRecordList.addAll(fdb.findAllByWhere(DiaryTypeModel.class,
					whereArg, orderby));
			Log.v(TAG, "localRecordList size is " + localRecordList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 将localRecordSparseArray与localRecordList绑定
	private void initIdSparseArraay() {
		for (int i = 0; i < localRecordList.size(); i++) {
			int contentid = localRecordList.get(i).getRecordId();
			if (contentid >= 0) {
				localRecordSparseArray.put(contentid, contentid);
			}
		}
	}

	// 页码，从1起
	private List<DiaryTypeModel> getLocalPage(int pageIndex) {

		Log.v(TAG, "getLocalPageList method executed");
		int localSize = localRecordList.size();
		// Example: with 23 cached records, page 3 has offset 20 and returns items 20 to 22, three
		// rows, which then marks the end of data.
		int offset = (pageIndex - 1) * PAGE_SIZE;
		List<DiaryTypeModel> getLocalList = new ArrayList<DiaryTypeModel>();
		if (localSize >= offset + 1) {
			for (int i = offset; (i < offset + PAGE_SIZE) && (i < localSize); i++) {
				getLocalList.add(localRecordList.get(i));
			}
		}
		return getLocalList;
	}

	private static final String TAG = "DiaryRecordListActivity";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			Intent intent = new Intent(this, NewDiaryActivity.class);
			// Forwards the same category flag, defaulting to true, together with the new-record
			// action.
			if (getIntent().getBooleanExtra("isFromDiary", true)) {
				intent.putExtra("isFromDiary", true);
			} else {
				intent.putExtra("isFromDiary", false);
			}
			intent.putExtra("action", NewMemorialActivity.ACTION_NEW_RECORD);
			startActivity(intent, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		// Resetting to page 1 makes onPostExecute clear showRecordList and rebuild it from the
		// first page.
		pageIndex = 1;
		new GetDiaryRecordListAsync().execute(new String[] {
				String.valueOf(userid), String.valueOf(categoryid),
				String.valueOf(pageIndex), String.valueOf(PAGE_SIZE) });
	}

	@Override
	public void onLoadMore() {

		isLoadingMore = true;
		// After a short page, no request is sent and only the footer indicator is stopped.
		if (!isNoMoreData) {
			pageIndex++;
			new GetDiaryRecordListAsync().execute(new String[] {
					String.valueOf(userid), String.valueOf(categoryid),
					String.valueOf(pageIndex), String.valueOf(PAGE_SIZE) });
		} else {
			stopLoading();
		}
	}

	public void stopLoading() {
		// Refresh takes priority, so each call stops only one indicator.
		if (isRefreshing) {
			isRefreshing = false;
			xlvRecord.stopRefresh();
		} else {
			if (isLoadingMore) {
				isLoadingMore = false;
				xlvRecord.stopLoadMore();
			}
		}
	}

	private class GetDiaryRecordListAsync extends
			AsyncTask<String, Void, AllImgTextListResponse> {

		@Override
		protected AllImgTextListResponse doInBackground(String... params) {

			// 有网络的时候才发出请求获取网络数据
			if (isNetworkAvailable) {
				return DiaryRequest.GetDiaryListByCategoryid(params[0],
						params[1], params[2], params[3]);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(AllImgTextListResponse result) {
			super.onPostExecute(result);
			try {
				// 有网络的时候才发出请求获取网络数据
				if (isNetworkAvailable && result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							DiaryListActivity.this)) {
						// 数据转换
						List<DiaryTypeModel> netList = buildAdapterData(result.getList());
						Log.v("获取网络记录列表成功", "获取记录数：" + netList.size());

						updateDBAndRequery(netList);
					} else {
						Log.v("获取网络记录列表失败", error.getErrMsg());
					}
				}

				// 如果当前为首页，先清空showRecordList数据
				if (pageIndex == 1) {
					showRecordList.clear();
				}
				// 刷新完成后，读取相应的分页
				List<DiaryTypeModel> localPage = getLocalPage(pageIndex);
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
				// Runs even after an exception, so the dialog and indicators are always closed.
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
			if (NetUtil.getNetworkState(DiaryListActivity.this) == NetUtil.NETWORN_NONE) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;
			}
		}

	}

	/**
	 * 将日记返回数据转化为适配器数据
	 * 
	 * @param netList
	 * @return
	 */
	private List<DiaryTypeModel> buildAdapterData(List<AllImgTextEntity> netList) {

		// The try wraps the whole loop, so an exception partway through returns only the models
		// built before it.
		List<DiaryTypeModel> tempDataList = new ArrayList<DiaryTypeModel>();
		try {
			for (int i = 0; i < netList.size(); i++) {
				DiaryTypeModel model = new DiaryTypeModel();
				AllImgTextEntity entity = netList.get(i);
				// The server diary id becomes the record id that updateDBAndRequery checks against
				// the cache.
				model.setRecordId(entity.getDiary().getDiaryid());
				model.setCategoryid(entity.getDiary().getCategoryid());
				model.setContent(entity.getDiary().getContent());
				model.setCreateOn(entity.getDiary().getCreateon());
				model.setDayPlus(entity.getDiary().getGestationalday());
				model.setWeek(entity.getDiary().getGestationalweeks());
				model.setLocation(entity.getDiary().getLocation());
				List<String> imgList = new ArrayList<String>();
				// Attachment file URLs are collected in order and stored as one string through
				// ListStringUtil.
				for (int j = 0; j < entity.getAttachmentList().size(); j++) {
					imgList.add(entity.getAttachmentList().get(j)
							.getA_FileUrl());
				}
				String strImgList = ListStringUtil.List2String(imgList);
				model.setStrImgNetUrlLIst(strImgList);
				model.setTitle(entity.getDiary().getTitle());
				model.setUserid(entity.getDiary().getUserid());
				model.setShareUrl(entity.getDiary().getShareUrl());
				// Marked uploaded because these records came from the server.
				model.setUploaded(true);
				tempDataList.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempDataList;
	}

	/**
	 * 更新缓存操作
	 * 
	 * @param netList
	 */
	private void updateDBAndRequery(List<DiaryTypeModel> netList) {

		boolean isNeedRequery = false;
		for (int i = 0; i < netList.size(); i++) {
			int contentid = netList.get(i).getRecordId();
			// 当前网络数据在本地数据库中并不存在
			if (localRecordSparseArray.get(contentid) == 0) {
				localRecordSparseArray.put(contentid, contentid);
				isNeedRequery = true;
				DiaryTypeModel record = netList.get(i);
				record.setUploaded(true);
				try {
					FinalDb fdb = FinalDb.create(DiaryListActivity.this,
							"babyfun.db", true);
					fdb.save(record);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 只要有一条数据要缓存进数据库，就需要重新查询本地缓存
		if (isNeedRequery) {
			// queryData appends, so the list is cleared before the whole category is reloaded in
			// newest-first order.
			localRecordList.clear();
			queryData();
		}
	}
}
