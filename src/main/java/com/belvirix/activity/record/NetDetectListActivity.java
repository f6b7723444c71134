/*
 * Lets the user pick one of their heart-rate records, fetched page by page from the server, and
 * returns it to the caller. initData starts the first load, pull-to-refresh and load-more start
 * further GetHrRecordListAsync tasks, and the task's onPostExecute replaces or extends recordList
 * according to pageIndex. A tap puts the chosen record into the launching intent and finishes with
 * result code 101.
 */
package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.adapter.NetDetectAdapter;
import com.belvirix.api.request.NetRecordRequest;
import com.belvirix.api.response.AllRecordListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.xlistview.XListView;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：具选择功能的胎心纪录列表页面-新建主题用
 */
public class NetDetectListActivity extends TXYActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private ImageView topBack;
	private TextView tvTitle;
	private XListView xlvRecord;
	private NetDetectAdapter mAdapter;
	/**
	 * Replaced by the server list on page one and extended by later pages; the adapter is given it
	 * again after each change.
	 */
	private List<FetalTypeModel> recordList = new ArrayList<FetalTypeModel>();
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set when the server returned fewer than pageSize rows.
	 */
	private boolean isNoMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_record_list);

		initView();
		initData();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		// 顶部导航栏
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("选择胎心记录");
		// XListView
		xlvRecord = (XListView) findViewById(R.id.recordList);
		mAdapter = new NetDetectAdapter(this, recordList);
		xlvRecord.setAdapter(mAdapter);
		xlvRecord.setPullLoadEnable(true);
		xlvRecord.setPullRefreshEnable(true);
		xlvRecord.setXListViewListener(this);
	}

	private void initData() {
		// The first load runs with both pull flags false, so onPreExecute shows the progress
		// dialog or, when offline, a toast.
		pageIndex = 1;
		new GetHrRecordListAsync().execute(String.valueOf(userid),
				String.valueOf(pageIndex), String.valueOf(pageSize));
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		xlvRecord.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.top_left:
			finishActivity();
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		isRefreshing = true;
		pageIndex = 1;
		new GetHrRecordListAsync().execute(String.valueOf(userid),
				String.valueOf(pageIndex), String.valueOf(pageSize));
	}

	@Override
	public void onLoadMore() {
		isLoadingMore = true;
		// With no more data, nothing is requested and the footer is closed straight away.
		if (!isNoMoreData) {
			pageIndex++;
			new GetHrRecordListAsync().execute(String.valueOf(userid),
					String.valueOf(pageIndex), String.valueOf(pageSize));
		} else {
			stopLoading();
		}
	}

	public void stopLoading() {
		if (isRefreshing) {
			xlvRecord.stopRefresh();
			isRefreshing = false;
		} else if (isLoadingMore) {
			xlvRecord.stopLoadMore();
			isLoadingMore = false;
		}
	}

	/**
	 * 点击列表Item，选中该记录
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position = position - xlvRecord.getHeaderViewsCount();
		// Header taps give a negative position and are ignored; a position past the end of the
		// list throws, which the catch only logs.
		if (position >= 0) {
			try {
				FetalTypeModel recordEntity = recordList.get(position);
				// The launching intent is reused to carry the record back in the result.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordEntity", recordEntity);
				intent.putExtras(bundle);
				setResult(101, intent);
				finishActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步操作-获取心率记录
	 * 
	 */
	private class GetHrRecordListAsync extends
			AsyncTask<String, Void, AllRecordListResponse> {
		/**
		 * Each task owns its dialog; one is created only for loads not started by a pull gesture.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected AllRecordListResponse doInBackground(String... params) {
			return NetRecordRequest.GetUserHrRecordList(
					params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(AllRecordListResponse result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null && progressDialog.isShowing())
					DialogUtil.dismiss(progressDialog);
				if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error, NetDetectListActivity.this)) {
						List<FetalTypeModel> netList = result.getList();
						Log.v("获取记录列表成功", netList.toString());
						if (pageIndex == 1) {
							// Page one takes the server list object itself instead of copying into
							// the old list.
							recordList = netList;
						} else {
							recordList.addAll(netList);
						}
						mAdapter.setDataList(recordList);
						// With pageSize 10, a page of 7 rows sets isNoMoreData, so the next
						// load-more requests nothing.
						if (netList.size() < pageSize)
							isNoMoreData = true;
						else
							isNoMoreData = false;
					} else if (pageIndex > 1) {
						// a page that failed to load is asked for again by the next load-more
						pageIndex--;
					}
				} else if (pageIndex > 1) {
					// A missing response is handled the same way as an API error.
					pageIndex--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				stopLoading();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Pull-started loads skip both the network check and the dialog; the list's own
			// indicator shows progress and stopLoading closes it.
			if (isRefreshing || isLoadingMore) {
				return;
			}
			// 0 表示无网络
			if (NetUtil.getNetworkState(NetDetectListActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(NetDetectListActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				// After cancel, onPostExecute does not run (onCancelled does instead); this path
				// is reached only when no pull flag is set, so no list indicator is left open.
				cancel(true);
			} else {
				progressDialog = DialogUtil.showDialogNoTitle(
						NetDetectListActivity.this, "正在加载数据...");
			}
		}
	}

}
