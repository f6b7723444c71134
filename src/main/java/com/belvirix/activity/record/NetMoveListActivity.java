/*
 * Shows a paged, pull-to-refresh list of fetal movement records for the stored user id, and hands
 * the tapped record back to the calling screen. Each fetch runs in GetMoveRecordListAsync with the
 * current pageIndex. The first load and each refresh use page 1 and replace recordList, while
 * load-more asks for the next page and appends to it. A page shorter than pageSize sets
 * isNoMoreData, and a failed page above 1 rolls pageIndex back. isRefreshing and isLoadingMore
 * record which gesture is pending, so stopLoading can close the matching XListView indicator.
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
import com.belvirix.adapter.NetMoveAdapter;
import com.belvirix.api.request.NetRecordRequest;
import com.belvirix.api.response.AllRecordListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.xlistview.XListView;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

import java.util.ArrayList;
import java.util.List;

public class NetMoveListActivity extends TXYActivity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Backs the adapter; a successful page-1 fetch replaces this reference with the response list,
	 * which is then handed to the adapter again.
	 */
	private List<FetalTypeModel> recordList = new ArrayList<FetalTypeModel>();
	private NetMoveAdapter mAdapter;

	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Set when the last page came back shorter than pageSize; while true, onLoadMore ends the
	 * gesture without a request.
	 */
	private boolean isNoMoreData = false;

	private XListView xlvRecord;
	private ImageView topBack;
	private TextView tvTitle;

	private SmkConfig mConfig;
	/**
	 * Stays 0 when the preference config did not load, and that 0 is sent as the user id.
	 */
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_record_list);
		// The request starts before initView creates mAdapter, but onPostExecute runs later on the
		// UI thread, after onCreate has returned, so the adapter exists by then.
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("胎动记录");

		xlvRecord = (XListView) findViewById(R.id.recordList);
		// 对adapter的操作，首先操作List，然后交给adapter使其内部也更改
		mAdapter = new NetMoveAdapter(this, recordList);
		xlvRecord.setAdapter(mAdapter);
		xlvRecord.setPullLoadEnable(true);
		xlvRecord.setPullRefreshEnable(true);
		xlvRecord.setXListViewListener(this);
	}

	private void initData() {
		mConfig = PreferenceConfig.getPreferenceConfig(this);
		mConfig.loadConfig();
		if (mConfig.isLoadConfig()) {
			userId = mConfig.getInt("USER_ID", 0);
		}
		pageIndex = 1;
		new GetMoveRecordListAsync().execute(String.valueOf(userId), String.valueOf(pageIndex), String.valueOf(pageSize));
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		xlvRecord.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 1, so the result replaces the list instead of
		// appending to it.
		isRefreshing = true;
		pageIndex = 1;
		new GetMoveRecordListAsync().execute(String.valueOf(userId), String.valueOf(pageIndex), String.valueOf(pageSize));

	}

	@Override
	public void onLoadMore() {
		isLoadingMore = true;
		if (!isNoMoreData) {
			// The page number is raised before the request; onPostExecute lowers it again if this
			// page fails.
			pageIndex++;
			new GetMoveRecordListAsync().execute(String.valueOf(userId), String.valueOf(pageIndex), String.valueOf(pageSize));
		} else {
			stopLoading();
		}

	}

	/**
	 * Only one indicator is closed per call, and refresh wins if both flags are set.
	 */
	public void stopLoading() {
		if (isRefreshing) {
			xlvRecord.stopRefresh();
			isRefreshing = false;
		} else if (isLoadingMore) {
			xlvRecord.stopLoadMore();
			isLoadingMore = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView counts its header views in position, so with one header a tap at position 1
		// maps to recordList index 0.
		int realPos = position - xlvRecord.getHeaderViewsCount();
		if (realPos >= 0) {
			try {
				FetalTypeModel recordEntity = recordList.get(realPos);
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("recordEntity", recordEntity);
				intent.putExtras(bundle);
				// Result code 102 with the record under "recordEntity" is what the calling
				// activity receives.
				setResult(102, intent);
				finishActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private class GetMoveRecordListAsync extends AsyncTask<String, Void, AllRecordListResponse> {

		private ProgressDialog progressDialog = null;

		@Override
		protected AllRecordListResponse doInBackground(String... params) {
			return NetRecordRequest.GetFetalMoveList(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(AllRecordListResponse result) {
			super.onPostExecute(result);

			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
				}

				if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error, NetMoveListActivity.this)) {
						List<FetalTypeModel> netList = result.getList();
						Log.v("获取记录列表成功", netList.toString());
						// Example with pageSize 10: page 3 returning 4 records appends them and
						// sets isNoMoreData, so the next load-more stops at once.
						if (pageIndex == 1) {
							recordList = netList;
						} else {
							recordList.addAll(netList);
						}
						mAdapter.setDataList(recordList);
						if (netList.size() < pageSize) {
							isNoMoreData = true;
						} else {
							isNoMoreData = false;
						}
					} else if (pageIndex > 1) {
						pageIndex--; // the next load-more asks for the failed page again
					}
				} else if (pageIndex > 1) {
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
			// The progress dialog and the network check apply only to the first load, because pull
			// gestures show their own indicator.
			if (!isRefreshing && !isLoadingMore) {
				if (NetUtil.getNetworkState(NetMoveListActivity.this) == NetUtil.NETWORN_NONE) {
					Toast.makeText(NetMoveListActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
					DialogUtil.dismiss(progressDialog);
					this.cancel(true);
				} else {
					progressDialog = DialogUtil.showDialogNoTitle(NetMoveListActivity.this, "正在加载数据...");
				}
			}
		}

	}

}
