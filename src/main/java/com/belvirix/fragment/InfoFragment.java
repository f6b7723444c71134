/*
 * Shows a scrolling grid of info articles under a header of four shortcut tiles, loading the
 * articles page by page from a server. onCreate inflates the layout once, finds the views, wires
 * the listeners and starts the first load. onCreateView then hands back that same view on every
 * call. Pulling down reloads page 1 and pulling up asks for the next page; both go through
 * GetInfoListTask, which shares pageIndex, infoList and isFirstLoad with the fragment and puts
 * pageIndex back when a page does not arrive. Tapping a tile or a grid item starts another
 * activity.
 */
package com.belvirix.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.info.ForumActivity;
import com.belvirix.activity.info.InfoListActivity;
import com.belvirix.adapter.InfoGridAdapter;
import com.belvirix.api.request.InfoListRequest;
import com.belvirix.api.response.InfoListResponse;
import com.belvirix.app.TXYFragment;
import com.belvirix.entity.InfoListEntity;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.InfoFragGridView;
import com.belvirix.view.webview.WebContentActivity;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends TXYFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout rl_pregnancyinfo, rl_pregnancyweek, rl_pregnancytail, rl_fragquanzi;
	private TextView info_tag1, info_tag2, info_tag3, info_tag4;
	private View mHeaderView;
	private View mMainView;
	private boolean createFlag = false;
	private TextView tvTitle;
	/**
	 * The adapter holds this same list, so clearing it or adding to it changes what the grid
	 * shows.
	 */
	private List<InfoListEntity> infoList = new ArrayList<InfoListEntity>();
	private InfoGridAdapter mAdapter;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private InfoFragGridView gridview;
	/**
	 * Pages start at 1: refreshPage sets it to 1, loadMore raises it before asking, and a page
	 * that fails to arrive lowers it again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int categoryId = 0;
	/**
	 * Only the first request shows a progress dialog; the first onPostExecute sets this to false
	 * for good.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Stays 0 unless the stored config loads and holds a user id.
	 */
	private int userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent, so the same view and its list survive each onCreateView
		// call.
		mMainView = getActivity().getLayoutInflater().inflate(R.layout.fragment_info_scrollgrid, null);
		initView();
		initEvent();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view still attached to the container from an earlier onCreateView cannot be added to
		// another parent, so that old parent is emptied first.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null)
			parent.removeAllViewsInLayout();
		createFlag = true;
		return mMainView;
	}

	private void initView() {
		mHeaderView = mMainView.findViewById(R.id.header_info);
		rl_pregnancyinfo = (RelativeLayout) mHeaderView.findViewById(R.id.rl_pregnancyinfo);
		rl_pregnancytail = (RelativeLayout) mHeaderView.findViewById(R.id.rl_pregnancytail);
		rl_pregnancyweek = (RelativeLayout) mHeaderView.findViewById(R.id.rl_pregnancyweek);
		rl_fragquanzi = (RelativeLayout) mHeaderView.findViewById(R.id.rl_fragquanzi);
		info_tag1 = (TextView) mHeaderView.findViewById(R.id.info_tag1);
		info_tag2 = (TextView) mHeaderView.findViewById(R.id.info_tag2);
		info_tag3 = (TextView) mHeaderView.findViewById(R.id.info_tag3);
		info_tag4 = (TextView) mHeaderView.findViewById(R.id.info_tag4);
		Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "huakang_girl.ttf");
		info_tag1.setTypeface(fontFace);
		info_tag2.setTypeface(fontFace);
		info_tag3.setTypeface(fontFace);
		info_tag4.setTypeface(fontFace);
		tvTitle = (TextView) mMainView.findViewById(R.id.top_title);
		tvTitle.setText("资讯");
		mPullRefreshScrollView = (PullToRefreshScrollView) mMainView.findViewById(R.id.pull_refresh_scrollview);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		gridview = (InfoFragGridView) mMainView.findViewById(R.id.noScrollgridview);
		// The adapter gets the infoList reference, not a copy made here.
		mAdapter = new InfoGridAdapter(getActivity(), infoList);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(this);
	}

	private void initData() {
		SmkConfig mConfig = PreferenceConfig.getPreferenceConfig(getActivity());
		mConfig.loadConfig();
		if (mConfig.isLoadConfig()) {
			userid = mConfig.getInt("USER_ID", 0);
		}
		// The first request starts from onCreate, before the view is attached to any container.
		refreshPage();
	}

	private void initEvent() {
		rl_pregnancyinfo.setOnClickListener(this);
		rl_pregnancytail.setOnClickListener(this);
		rl_pregnancyweek.setOnClickListener(this);
		rl_fragquanzi.setOnClickListener(this);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The three list tiles open the same activity and differ only in the infoType extra; the
		// forum tile passes no extra.
		switch (v.getId()) {
		case R.id.rl_pregnancyinfo:
			intent.setClass(getActivity(), InfoListActivity.class);
			intent.putExtra("infoType", 3);
			startActivity(intent, false);
			break;
		case R.id.rl_pregnancytail:
			intent.setClass(getActivity(), InfoListActivity.class);
			intent.putExtra("infoType", 2);
			startActivity(intent, false);
			break;
		case R.id.rl_pregnancyweek:
			intent.setClass(getActivity(), InfoListActivity.class);
			intent.putExtra("infoType", 1);
			startActivity(intent, false);
			break;
		case R.id.rl_fragquanzi:
			intent.setClass(getActivity(), ForumActivity.class);
			startActivity(intent, false);
			break;
		}
	}

	private void refreshPage() {
		pageIndex = 1;
		// The parameters go in the order category, page, page size and user, which doInBackground
		// reads as params[0] to params[3].
		new GetInfoListTask().execute(String.valueOf(categoryId), String.valueOf(pageIndex), String.valueOf(pageSize),
				String.valueOf(userid));
	}

	private void loadMore() {
		// The page is raised before the request. For example, from page 2 a pull-up asks for page
		// 3, and if that fails onPostExecute sets it back to 2.
		pageIndex++;
		new GetInfoListTask().execute(String.valueOf(categoryId), String.valueOf(pageIndex), String.valueOf(pageSize),
				String.valueOf(userid));
	}

	/****************************************************** 异步任务：获取资讯列表 ************************************************************/
	private class GetInfoListTask extends AsyncTask<String, Void, InfoListResponse> {
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With no network the task is cancelled before doInBackground, so onPostExecute does
			// not run for it: the pull indicator is let go and the page given back here.
			if (NetUtil.getNetworkState(getActivity()) == NetUtil.NETWORN_NONE) {
				Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
				DialogUtil.dismiss(progressDialog);
				cancel(true);
				mPullRefreshScrollView.onRefreshComplete();
				if (pageIndex > 1)
					pageIndex--;
			} else {
				if (isFirstLoad)
					progressDialog = DialogUtil.showDialogNoTitle(getActivity(), "获取数据中");
			}
		}

		@Override
		protected InfoListResponse doInBackground(String... params) {
			InfoListResponse result = null;
			try {
				// Any failure is logged and turned into a null result, for which onPostExecute
				// shows no rows.
				result = InfoListRequest.GetArticleListByCategory(params[0], params[1], params[2], params[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(InfoListResponse result) {
			super.onPostExecute(result);
			boolean isLoaded = false;
			try {
				// On later loads progressDialog stays null, because onPreExecute only makes one
				// while isFirstLoad is true.
				if (isFirstLoad)
					DialogUtil.dismiss(progressDialog);
				isFirstLoad = false;
				// The pull indicator is let go whether or not the result is usable.
				mPullRefreshScrollView.onRefreshComplete();
				if (result != null) {
					ApiError error = result.getError();
					// Rows are only taken when handleApiError returns true; otherwise isLoaded
					// stays false.
					if (RequestErrorHandler.handleApiError(error, getActivity())) {
						// Page 1 replaces the rows, and any later page adds to them. For example,
						// a refresh followed by two pull-ups of 10 rows each shows 30 rows.
						if (pageIndex == 1)
							infoList.clear();
						infoList.addAll(result.getList());
						mAdapter.setDataList(infoList);
						// An empty page still counts as loaded, so pageIndex is not lowered and
						// the next pull-up asks for the page after it.
						if (result.getList().size() == 0) {
							Toast.makeText(getActivity(), "已无更多数据", Toast.LENGTH_SHORT).show();
						}
						isLoaded = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A load-more page that did not come is asked for again next time.
			if (!isLoaded && pageIndex > 1)
				pageIndex--;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The position indexes infoList directly because the grid's items come from that list.
			// A bad position throws, and the catch below swallows it, so nothing opens.
			int infoType = infoList.get(position).getCategoryid();
			Intent intent = new Intent(getActivity(), WebContentActivity.class);
			String url = infoList.get(position).getLinkurl();
			// The article's link and category go to the web view activity as the webUrl and
			// infoType extras.
			intent.putExtra("webUrl", url);
			intent.putExtra("infoType", infoType);
			startActivity(intent, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initIndicator() {
		@SuppressWarnings("unused")
		ILoadingLayout startLabels = mPullRefreshScrollView.getLoadingLayoutProxy(true, false);
		@SuppressWarnings("unused")
		ILoadingLayout endLabels = mPullRefreshScrollView.getLoadingLayoutProxy(false, true);
	}
}
