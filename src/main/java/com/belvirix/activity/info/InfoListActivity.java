/*
 * Shows a paged, pull-to-refresh list of articles from one category chosen by the launching
 * intent, and opens a tapped article's link in a web view. Refresh and load-more each set a page
 * number and start a GetInfoListTask. The task checks the network, fetches the page off the main
 * thread, then on the main thread replaces or extends the shared infoList and stops the list's
 * indicators through stopLoading. The isRefreshing and isLoadingMore flags tell stopLoading which
 * indicator to stop, and pageIndex is rolled back when a later page fails.
 */
package com.belvirix.activity.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.adapter.InfoListAdapter;
import com.belvirix.api.request.InfoListRequest;
import com.belvirix.api.response.InfoListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.InfoListEntity;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.webview.WebContentActivity;
import com.belvirix.view.xlistview.XListView;
import com.belvirix.view.xlistview.XListView.IXListViewListener;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoListActivity extends TXYActivity implements IXListViewListener,OnItemClickListener{

	private TextView tvTitle;
	private ImageView topBack;
	private XListView xlvPregnancyWeek;
	private InfoListAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; page 1 replaces its contents and later pages append to
	 * it.
	 */
	private List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
	private int infoType;
	/**
	 * One-based page number sent to the server; onRefresh resets it to 1 and onLoadMore advances
	 * it.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Only the first request shows a blocking progress dialog; it becomes false once the first
	 * result arrives, so later loads rely on the list's own indicators.
	 */
	private boolean isFirstLoad = true;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnancyw_list);
		initView();
		initEvent();
		initData();
	}
	
	private void initView() {
		topBack = (ImageView)findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		infoType = getIntent().getIntExtra("infoType", 1);
		String title = getIntent().getStringExtra("title");
		// The shown title depends only on infoType: 1 and 2 pick their own titles, and any other
		// value, such as 3, picks the third.
		if(infoType == 1)
			title = "孕周资讯";
		else if(infoType == 2)
			title = "妈妈食谱";
		else
			title = "怀孕乐趣";
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText(title);
		xlvPregnancyWeek = (XListView) findViewById(R.id.pregnancyWeekList);
		mAdapter = new InfoListAdapter(this, infoList);
		xlvPregnancyWeek.setAdapter(mAdapter);
	}
	
	private void initEvent() {
		// Both gestures reach onRefresh and onLoadMore through this activity, which is registered
		// as the listener.
		xlvPregnancyWeek.setPullLoadEnable(true);
		xlvPregnancyWeek.setPullRefreshEnable(true);
		xlvPregnancyWeek.setXListViewListener(this);
		xlvPregnancyWeek.setOnItemClickListener(this);
	}
	
	private void initData() {
		// The first load goes through the refresh path, so it asks for page 1 and sets
		// isRefreshing, which makes stopLoading end the refresh indicator.
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		this.isRefreshing = true;
		pageIndex = 1;
		// Parameter order is category, page, page size, user, which is the order doInBackground
		// passes to the request.
		new GetInfoListTask().execute(String.valueOf(infoType),
				String.valueOf(pageIndex), String.valueOf(pageSize),String.valueOf(userid));
	}

	@Override
	public void onLoadMore() {
		this.isLoadingMore = true;
		// Advanced before the request; if that page fails it is decremented again, so 2 becomes 3
		// and falls back to 2.
		pageIndex++;
		new GetInfoListTask().execute(String.valueOf(infoType),
				String.valueOf(pageIndex), String.valueOf(pageSize),String.valueOf(userid));
	}

	public void stopLoading() {
		// If both flags are set, only the refresh indicator is stopped here, because of the
		// else-if.
		if (this.isRefreshing) {
			xlvPregnancyWeek.stopRefresh();
			isRefreshing = false;
		} else if (this.isLoadingMore) {
			xlvPregnancyWeek.stopLoadMore();
			isLoadingMore = false;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count header rows, so the header count is subtracted; the bounds check
		// also drops taps on the header and on the footer past the last item.
		int realPosition = position - xlvPregnancyWeek.getHeaderViewsCount();
		if(realPosition < 0 || realPosition >= infoList.size())
			return;
		Intent intent = new Intent(this, WebContentActivity.class);
		intent.putExtra("webcontent", "孕周资讯详情，尽在此处，敬请期待~~~");
		String linkUrl = infoList.get(realPosition).getLinkurl();
		intent.putExtra("webUrl", linkUrl);
		intent.putExtra("title", "资讯详情");
		startActivity(intent, false);
	}
	
	private class GetInfoListTask extends AsyncTask<String, Void, InfoListResponse> {
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 0 means no network connection
			if (NetUtil.getNetworkState(InfoListActivity.this) == NetUtil.NETWORN_NONE) {
				Toast.makeText(InfoListActivity.this, "当前网络不可用",
						Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				this.cancel(true);
				// A cancelled task never reaches onPostExecute, so its page is given back and the
				// list's indicators are stopped here.
				if (pageIndex > 1)
					pageIndex--;
				stopLoading();
				return;
			}
			if (isFirstLoad) {
				progressDialog = DialogUtil.showDialogNoTitle(
						InfoListActivity.this, "获取数据中");
			}
		}

		@Override
		protected InfoListResponse doInBackground(String... params) {
			InfoListResponse response = null;
			try {
				// Any exception is printed and leaves response null, which onPostExecute reports
				// with a failure toast.
				response = InfoListRequest.GetArticleListByCategory(params[0],
						params[1], params[2], params[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(InfoListResponse result) {
			super.onPostExecute(result);
			boolean isLoaded = false;
			try {
				if (isFirstLoad) {
					DialogUtil.dismiss(progressDialog);
				}
				isFirstLoad = false;
				if (result == null) {
					Toast.makeText(InfoListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					return;
				}
				ApiError error = result.getError();
				boolean isHandled = RequestErrorHandler.handleApiError(error, InfoListActivity.this);
				if (isHandled) {
					if (pageIndex == 1) {
						// Page 1 comes from a refresh, so old items are dropped before the new
						// page is appended.
						infoList.clear();
					}
					infoList.addAll(result.getList());
					mAdapter.setDataList(infoList);
					// A page shorter than the fixed count of 10 is taken as the last one: with
					// pageSize 10, a page of 4 items turns load-more off, while a full page of 10
					// keeps it on.
					if (result.getList().size() < 10) {
						xlvPregnancyWeek.setNoMoreData();
					} else {
						xlvPregnancyWeek.setHasMoreData();
					}
					isLoaded = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This runs on every path, including the early return for a null result, so the
				// list's indicators always stop, and a load-more page that did not come is asked
				// for again next time.
				if (!isLoaded && pageIndex > 1)
					pageIndex--;
				stopLoading();
			}
		}
	}
}
