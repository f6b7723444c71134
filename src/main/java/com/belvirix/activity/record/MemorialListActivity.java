/*
 * Shows the current user's category-6 diary records as a pull-to-refresh grid, paged ten at a
 * time. All paging is done over localRecordList, which is loaded from the local SQLite table
 * ordered newest first. Each refresh or pull-up runs GetDiaryRecordListAsync for the same page
 * index. When the server returns records whose ids are not yet in localRecordSparseArray, those
 * records are saved to the database and the local list is queried again. That page is then cut
 * from the local list into showRecordList, which backs the adapter. onResume starts this cycle on
 * first display and whenever the static isRecordChanged flag has been set.
 */
package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.info.NewThreadActivity;
import com.belvirix.adapter.MemorialAdapter;
import com.belvirix.api.request.DiaryRequest;
import com.belvirix.api.response.AllImgTextListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.AllImgTextEntity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.memorial.FirstEvents;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemorialListActivity extends TXYActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MemorialListActivity";
	/**
	 * Static so other screens can mark the data stale; onResume clears both lists, reloads, and
	 * resets the flag to false.
	 */
	public static boolean isRecordChanged = false;
	private boolean isNetworkAvailable;
	private boolean isUseLocalData;

	private PullToRefreshGridView mPullRefreshGridView;
	private MemorialAdapter mAdapter;

	/**
	 * Holds every stored row for this user and category, newest first; showRecordList is the
	 * prefix of it that has been paged in so far.
	 */
	private List<DiaryTypeModel> localRecordList = new ArrayList<DiaryTypeModel>();
	private List<DiaryTypeModel> showRecordList = new ArrayList<DiaryTypeModel>();
	/**
	 * Used as a set of record ids already stored locally, keyed and valued by the same id; it is
	 * never cleared, so ids persist across reloads.
	 */
	private SparseIntArray localRecordSparseArray = new SparseIntArray();

	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * One-based page number shared by the network request and getLocalPage, so both always address
	 * the same slice.
	 */
	private int pageIndex = 1;
	private int PAGE_SIZE = 10;
	private boolean isNoMoreData = false;
	private boolean isFirstLoading = true;

	private boolean isToShare = false;

	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memorial);
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		isToShare = getIntent().getBooleanExtra("isToShare", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The progress dialog is only shown on the first load; a later return with isRecordChanged
		// reloads silently after emptying both lists so queryData does not append duplicates.
		if (isFirstLoading || isRecordChanged) {
			if (isFirstLoading) {
				progressDialog = DialogUtil.showDialogNoTitle(this, "正在加载数据...");
				progressDialog.setCancelable(true);
			}
			if (isRecordChanged) {
				localRecordList.clear();
				showRecordList.clear();
			}
			// The first local page is shown at once, and onRefresh then asks the server for page 1
			// and rebuilds the list when the response arrives.
			showFirstPage();
			onRefresh();
			isRecordChanged = false;
			isFirstLoading = false;
		}
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("纪念日");
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_top_add_selector));

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mAdapter = new MemorialAdapter(this, showRecordList);
		mPullRefreshGridView.setAdapter(mAdapter);
	}

	private void showFirstPage() {
		queryData();
		initIdSparseArraay();
		List<DiaryTypeModel> localPage = getLocalPage(1);
		if (localPage != null) {
			showRecordList.addAll(localPage);
		}
		mAdapter.setDataList(showRecordList);
	}

	/**
	 * Appends to localRecordList rather than replacing it, so callers must clear the list first
	 * when they reload; a database failure leaves the list as it was.
	 */
	private void queryData() {
		try {
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			String orderby = " createOn desc";
			String whereArg = "userid" + " = " + userid + " and " + "categoryid"
					+ " = " + 6;
			localRecordList.addAll(fdb.findAllByWhere(DiaryTypeModel.class, whereArg,
					orderby));
			Log.v(TAG, "localRecordList size is " + localRecordList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initIdSparseArraay() {
		// 将本地纪录列表的ID放入SparseIntArray中，以便快速查找
		for (int i = 0; i < localRecordList.size(); i++) {
			int contentid = localRecordList.get(i).getRecordId();
			if (contentid >= 0) {
				localRecordSparseArray.put(contentid, contentid);
			}
		}
	}

	/**
	 * Worked example: with PAGE_SIZE 10 and pageIndex 2 the offset is 10, so 15 stored records
	 * yield indices 10 to 14, and 10 or fewer stored records yield an empty list; it never returns
	 * null.
	 */
	private List<DiaryTypeModel> getLocalPage(int pageIndex) {
		Log.v(TAG, "getLocalPageList method executed");
		int localSize = localRecordList.size();
		int offset = PAGE_SIZE * (pageIndex - 1);
		List<DiaryTypeModel> getLocalList = new ArrayList<DiaryTypeModel>();
		if (localSize >= offset + 1) {
			for (int i = offset; i < offset + PAGE_SIZE && i < localSize; i++) {
				getLocalList.add(localRecordList.get(i));
			}
		}
		return getLocalList;
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						onRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						onLoadMore();
					}
				});
		mPullRefreshGridView.setOnItemClickListener(this);
	}

	/**
	 * Resetting to page 1 makes onPostExecute clear showRecordList before adding, so a refresh
	 * replaces the grid instead of appending to it.
	 */
	public void onRefresh() {
		isRefreshing = true;
		pageIndex = 1;
		new GetDiaryRecordListAsync().execute(String.valueOf(userid), String
				.valueOf(6),
				String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
	}

	/**
	 * isNoMoreData comes from the previous response's page size; once it is set, a pull-up only
	 * ends the pull animation and sends no request.
	 */
	public void onLoadMore() {
		isLoadingMore = true;
		if (!isNoMoreData) {
			pageIndex++;
			new GetDiaryRecordListAsync().execute(String.valueOf(userid),
					String.valueOf(6),
					String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
		} else {
			stopLoading();
		}
	}

	/**
	 * Only one flag is cleared per call, and a pending refresh takes precedence over a pending
	 * load-more.
	 */
	public void stopLoading() {
		mPullRefreshGridView.onRefreshComplete();
		if (isRefreshing) {
			isRefreshing = false;
		} else if (isLoadingMore) {
			isLoadingMore = false;
		}
	}

	/**
	 * Maps each server entity to a DiaryTypeModel marked as uploaded and joins its attachment URLs
	 * into one string. The icon is looked up by the entity's first type in the FirstEvents map,
	 * with a fixed drawable as the fallback. An exception stops the loop and returns the models
	 * built so far.
	 */
	private List<DiaryTypeModel> buildAdapterData(
			List<AllImgTextEntity> netList) {
		List<DiaryTypeModel> tempDataList = new ArrayList<DiaryTypeModel>();
		try {
			Map<String, Integer> mEventMap = FirstEvents.getInstance().getEventMap();
			for (int i = 0; i < netList.size(); i++) {
				DiaryTypeModel model = new DiaryTypeModel();
				AllImgTextEntity entity = netList.get(i);
				model.setRecordId(entity.getDiary().getDiaryid());
				model.setCategoryid(entity.getDiary().getCategoryid());
				model.setContent(entity.getDiary().getContent());
				model.setCreateOn(entity.getDiary().getCreateon());
				model.setDayPlus(entity.getDiary().getGestationalday());
				model.setWeek(entity.getDiary().getGestationalweeks());
				String firstType = entity.getDiary().getFristtype();
				if (mEventMap.get(firstType)!=null) {
					model.setLocalResourceId(mEventMap.get(firstType));
				}else {
					model.setLocalResourceId(R.drawable.f_static_096);
				}
				model.setLocation(entity.getDiary().getLocation());
				model.setMemorialType(entity.getDiary().getFristtype());
				List<String> imgList = new ArrayList<String>();
				for (int j = 0; j < entity.getAttachmentList().size(); j++) {
					imgList.add(entity.getAttachmentList().get(j)
							.getA_FileUrl());
				}
				String strImgList = ListStringUtil.List2String(imgList);
				model.setStrImgNetUrlLIst(strImgList);
				model.setTitle(entity.getDiary().getTitle());
				model.setUserid(entity.getDiary().getUserid());
				model.setShareUrl(entity.getDiary().getShareUrl());
				model.setUploaded(true);
				tempDataList.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempDataList;
	}

	/**
	 * Only records with ids not yet in the sparse array are saved; the id is registered before
	 * saving, so a duplicate id later in the same batch is skipped.
	 */
	private void updateDBAndRequery(List<DiaryTypeModel> netList) {
		boolean isNeedRequery = false;
		for (int i = 0; i < netList.size(); i++) {
			int contentid = netList.get(i).getRecordId();
			// SparseIntArray.get returns 0 for a missing key, so an id of 0 always counts as new.
			if (localRecordSparseArray.get(contentid) == 0) {
				localRecordSparseArray.put(contentid, contentid);
				isNeedRequery = true;
				DiaryTypeModel record = netList.get(i);
				record.setUploaded(true);
				try {
					FinalDb fdb = FinalDb.create(this, "babyfun.db", true);
					fdb.save(record);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The re-query runs only if something was saved, so the rows just saved appear in their
		// sorted position before the page is cut.
		if (isNeedRequery) {
			localRecordList.clear();
			queryData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			Intent intent = new Intent();
			intent.setClass(this, NewMemorialActivity.class);
			intent.putExtra("fromType", 0);
			intent.putExtra("action", NewMemorialActivity.ACTION_NEW_RECORD);
			startActivity(intent, false);
			break;
		default:
			break;
		}
	}

	private class GetDiaryRecordListAsync extends
			AsyncTask<String, Void, AllImgTextListResponse> {

		@Override
		protected AllImgTextListResponse doInBackground(String... params) {
			// When the device is offline, no request is made and null is returned; onPostExecute
			// then pages from local data alone.
			return isNetworkAvailable ? DiaryRequest
					.GetDiaryListByCategoryid(params[0], params[1], params[2], params[3]) : null;
		}

		@Override
		protected void onPostExecute(AllImgTextListResponse result) {
			super.onPostExecute(result);
			try {
				// Server data is merged only when handleApiError returns true for the response's
				// error; in every case the page shown still comes from the local list.
				if (isNetworkAvailable && result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							MemorialListActivity.this)) {
						List<DiaryTypeModel> netList = buildAdapterData(result.getList());
						Log.v("获取网络记录列表成功", "获取记录数：" + netList.size());
						updateDBAndRequery(netList);
					} else {
						Log.v("获取网络记录列表失败", error.getErrMsg());
					}
				}
				// Page 1 replaces the grid and later pages append, so the order matches the
				// newest-first local ordering.
				if (pageIndex == 1) {
					showRecordList.clear();
				}
				List<DiaryTypeModel> localPage = getLocalPage(pageIndex);
				if (localPage != null) {
					showRecordList.addAll(localPage);
					mAdapter.setDataList(showRecordList);

					// A page shorter than PAGE_SIZE, including an empty one, sets isNoMoreData so
					// the next pull-up stops without a request.
					if (localPage.size() < PAGE_SIZE) {
						isNoMoreData = true;
					} else {
						isNoMoreData = false;
					}

				} else {
					Toast.makeText(MemorialListActivity.this, "没有更多记录", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Running in finally guarantees that the first-load dialog is dismissed and the
				// pull animation ends even if merging throws.
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
				}
				stopLoading();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground reads isNetworkAvailable, and
			// onPostExecute reads the same value afterwards.
			if (NetUtil.getNetworkState(MemorialListActivity.this) == NetUtil.NETWORN_NONE) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DiaryTypeModel model = null;
		// position indexes showRecordList while isUseLocalData is false; an out-of-range position
		// returns without action.
		if (isUseLocalData && position >= 0
				&& position < localRecordList.size()) {
			model = localRecordList.get(position);
		} else {
			if (!isUseLocalData && position >= 0
					&& position < showRecordList.size()) {
				model = showRecordList.get(position);
			} else {
				return;
			}
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("recordModel", model);
		intent.putExtra("fromType", 1);
		intent.putExtras(bundle);
		// When opened for sharing, the tapped record is handed back to the caller with result code
		// 105 and this screen closes; otherwise the record's detail screen opens with fromType 1,
		// as opposed to the 0 sent for a new record.
		if (isToShare) {
			intent.setClass(this, NewThreadActivity.class);
			setResult(105, intent);
			finishActivity();
		} else {
			intent.setClass(this, ImgTextRecordDetailActivity.class);
			startActivity(intent, false);
		}
	}
}
