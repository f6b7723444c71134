/*
 * Shows a forum screen with a header holding counts, a name and an icon, a pinned-post list inside
 * that header, and a paged post list with pull-to-refresh and load-more. Three AsyncTasks fetch
 * the header info, the pinned list and one page of posts. Their onPostExecute runs on the UI
 * thread and fills lists that the adapters share. pageIndex, isRefreshing, isLoadingMore and
 * isFirstLoading are read and written by both the tasks and the XListView callbacks. onResume
 * reloads everything on the first show, or when the static isForumListChanged flag has been set.
 * Tapping a row in either list opens ThreadDetailActivity with that row's ForumEntity.
 */
package com.belvirix.activity.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.adapter.ForumListMultipleItemTypeAdapter;
import com.belvirix.api.request.QuanziRequest;
import com.belvirix.api.response.ForumInfoResponse;
import com.belvirix.api.response.FourmListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.entity.ForumEntity;
import com.belvirix.entity.ForumInfoEntity;
import com.belvirix.util.common.ListViewUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.RoundImageView;
import com.belvirix.view.xlistview.XListView;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends TXYActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private TextView tvMembers, tvPosts, tvPraises, tvtoday, tvCountsLabel, tvTodayNum,tv_forum_name;
	private TextView tvTitle;
	private ListView lvTop;
	private ImageView topBack;
	private XListView xlvForum;
	private RoundImageView ivForumIcon;
	/**
	 * The adapters hold these same list objects, so the lists are cleared and filled in place
	 * rather than replaced.
	 */
	private List<ForumEntity> forumPostList = new ArrayList<ForumEntity>();
	private List<ForumEntity> forumTopList = new ArrayList<ForumEntity>();
	private ForumListMultipleItemTypeAdapter mTopAdapter;
	private ForumListMultipleItemTypeAdapter mPostAdapter;
	private View mHeaderView;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * Page numbers start at 1. A result that arrives while this is 1 replaces the lists instead of
	 * appending to them; onLoadMore raises it, and a failed page lowers it again.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private String circleId = "1";
	/**
	 * Stays true until a list task dismisses its progress dialog. While it is true, tasks show a
	 * dialog and onResume reloads.
	 */
	private boolean isFirstLoading = true;
	/**
	 * Static, so it can be set without a reference to this activity. onResume resets it to false
	 * after reloading.
	 */
	public static boolean isForumListChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_quanzi);

		initView();
		initEvent();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstLoading || isForumListChanged) {
			initData();
			isForumListChanged = false;
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// The header is inflated without a parent and is later added to xlvForum, so its children
		// are looked up through mHeaderView rather than the activity layout.
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.header_quanzi, null);
		topBack = (ImageView) this.findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));
		tvTitle = (TextView) this.findViewById(R.id.top_title);
		tvTitle.setText("圈子");
		// topRight is not declared in this class, so it is inherited from TXYActivity.
		topRight = (ImageView) this.findViewById(R.id.top_right);
		topRight.setImageDrawable(getResources().getDrawable(
				R.drawable.bg_newthread_selector));

		ivForumIcon = (RoundImageView) mHeaderView.findViewById(R.id.photo);
		
		
		// The typeface is created once and shared by every header TextView below.
		Typeface fontFace = Typeface.createFromAsset(
                ForumActivity.this.getAssets(), "huakang_girl.ttf");
		
		tvMembers = (TextView) mHeaderView.findViewById(R.id.tv1);
		tvMembers.setTypeface(fontFace);
		tvPosts = (TextView) mHeaderView.findViewById(R.id.tv2);
		tvPosts.setTypeface(fontFace);
		tvPraises = (TextView) mHeaderView.findViewById(R.id.tv3);
		tvPraises.setTypeface(fontFace);
		tvCountsLabel = (TextView) mHeaderView.findViewById(R.id.tv4);
		tvCountsLabel.setTypeface(fontFace);
		
		tv_forum_name = (TextView) mHeaderView.findViewById(R.id.tv_forum_name);
		tv_forum_name.setTypeface(fontFace);
		
		tvtoday = (TextView) mHeaderView.findViewById(R.id.tvtoday);
		tvtoday.setTypeface(fontFace);
		tvTodayNum = (TextView) mHeaderView.findViewById(R.id.tvTodayNum);
		tvTodayNum.setTypeface(fontFace);

		lvTop = (ListView) mHeaderView.findViewById(R.id.listView_top);
		
		mTopAdapter = new ForumListMultipleItemTypeAdapter(this,forumTopList);
		lvTop.setAdapter(mTopAdapter);

		xlvForum = (XListView) findViewById(R.id.quanziList);
		xlvForum.setReftimeVisible(false);
		// The header is added before the adapter is set. From then on, list positions include the
		// header rows, which the click listeners subtract.
		xlvForum.addHeaderView(mHeaderView);
		mPostAdapter = new ForumListMultipleItemTypeAdapter(this,forumPostList);
		xlvForum.setAdapter(mPostAdapter);
		xlvForum.setPullLoadEnable(true);
		xlvForum.setPullRefreshEnable(true);
	}

	/**
	 * Fetches the header info, the pinned list and the first page of posts. Paging starts again
	 * at 1, so both lists are replaced rather than appended to.
	 */
	private void initData() {
		// pageIndex is reset before the tasks start, so their results see page 1 and clear the old
		// rows.
		pageIndex = 1;
		//圈子首页
		new GetForumInfoAsync().execute("1");
		//置顶的帖子列表
		new GetTopListAsync().execute(circleId, "1",
				String.valueOf(pageSize),String.valueOf(userid));
		new GetForumListAsync().execute(circleId, "1",
				String.valueOf(pageSize),String.valueOf(userid));
	}

	private void initEvent() {
		xlvForum.setXListViewListener(this);
		lvTop.setOnItemClickListener(mOnTopItemClickListener);
		xlvForum.setOnItemClickListener(mOnPostItemClickListener);
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);

	}
	private AdapterView.OnItemClickListener mOnTopItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Subtracting the header count turns the list position into an index into
			// forumTopList. A negative result means a header row was tapped, and the tap is
			// ignored.
			int realposition=position-lvTop.getHeaderViewsCount();
			if(realposition >= 0){
				ForumEntity entity = forumTopList.get(realposition);

				Intent intent = new Intent();
				intent.setClass(ForumActivity.this, ThreadDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("threadEntity", entity);
				intent.putExtras(bundle);
				startActivity(intent,false);
			}

		}
	};
	private AdapterView.OnItemClickListener mOnPostItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Using getHeaderViewsCount instead of a constant keeps the mapping right whatever the
			// header count is; with one header, position 3 maps to forumPostList index 2.
			int realposition=position-xlvForum.getHeaderViewsCount();// 由于使用了headerView,所以需要减1
			if (realposition >= 0) {
				ForumEntity entity = forumPostList.get(realposition);

				Intent intent = new Intent();
				intent.setClass(ForumActivity.this, ThreadDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("threadEntity", entity);
				intent.putExtras(bundle);
				startActivity(intent,false);
			}
		}

	};
	@Override
	public void onRefresh() {
		// Set before the tasks start, so their onPreExecute skips the network check and the
		// progress dialog.
		isRefreshing = true;
		pageIndex = 1;
		new GetForumInfoAsync().execute("1");
		new GetTopListAsync().execute(circleId, "1",
				String.valueOf(pageSize),String.valueOf(userid));
		new GetForumListAsync().execute(circleId, String.valueOf(pageIndex),
				String.valueOf(pageSize),String.valueOf(userid));

	}

	@Override
	public void onLoadMore() {
		isLoadingMore = true;
		// Raised before the request is made. GetForumListAsync lowers it again if the page is not
		// merged, so the same page is requested next time.
		pageIndex += 1;
		new GetForumListAsync().execute(circleId, String.valueOf(pageIndex),
				String.valueOf(pageSize),String.valueOf(userid));

	}

	/**
	 * Every list task calls this in finally. The first one to finish during a refresh clears
	 * isRefreshing, so later tasks in that refresh find the flag false. When both flags are set,
	 * only the refresh is stopped; when neither is set, nothing happens.
	 */
	public void stopLoading() {
		if (isRefreshing) {
			xlvForum.stopRefresh();
			isRefreshing = false;
		} else if (isLoadingMore) {
			xlvForum.stopLoadMore();
			isLoadingMore = false;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			Intent intent = new Intent(this, NewThreadActivity.class);
			startActivity(intent,false);
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * 获取置顶帖子列表
	 * 
	 */
	private class GetTopListAsync extends
			AsyncTask<String, Void, FourmListResponse> {
		/**
		 * Set only in onPreExecute during the first load, so on later loads it stays null and
		 * nothing is dismissed.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected FourmListResponse doInBackground(String... params) {
			return QuanziRequest.GetTopList(params[0], params[1], params[2],
					params[3]);
		}

		@Override
		protected void onPostExecute(FourmListResponse result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
					// isFirstLoading becomes false only if this task's dialog was showing.
					isFirstLoading = false;
				}
				if (result != null) {
					ApiError apiError = result.getError();
					if (RequestErrorHandler.handleApiError(apiError,
							ForumActivity.this)) {
						List<ForumEntity> topList = result.getList();
						Log.v("获取帖子列表成功", topList.toString());
						if (pageIndex == 1)
							forumTopList.clear();
						forumTopList.addAll(topList);
						mTopAdapter.notifyDataSetChanged();
						// Runs after notifyDataSetChanged, so it works on the new rows.
						ListViewUtil.setListViewHeightBasedOnChildren(lvTop);
					}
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
			// The network check and the dialog apply only to loads not started by a pull gesture.
			// cancel(true) here makes AsyncTask call onCancelled instead of onPostExecute, so
			// stopLoading is not reached from this task.
			if (!isRefreshing && !isLoadingMore) {
				if (NetUtil.getNetworkState(ForumActivity.this) == NetUtil.NETWORN_NONE) {
					Toast.makeText(ForumActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
					DialogUtil.dismiss(progressDialog);
					this.cancel(true);
				} else {
					if (isFirstLoading) {
						progressDialog = DialogUtil.showDialogNoTitle(
								ForumActivity.this, "正在加载数据...");
					}
				}

			}
		}

	}

	/**
	 * 
	 * 获取版块下帖子列表
	 * 
	 */
	private class GetForumListAsync extends
			AsyncTask<String, Void, FourmListResponse> {
		private ProgressDialog progressDialog = null;

		@Override
		protected FourmListResponse doInBackground(String... params) {
			return QuanziRequest.GetPostListByCircle(params[0], params[1],
					params[2],params[3]);
		}

		@Override
		protected void onPostExecute(FourmListResponse result) {
			super.onPostExecute(result);
			// Becomes true only when a page was actually merged into forumPostList; the finally
			// block relies on it.
			boolean isLoaded = false;
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
					isFirstLoading = false;
				}
				if (result != null) {
					ApiError apiError = result.getError();
					if (RequestErrorHandler.handleApiError(apiError,
							ForumActivity.this)) {
						List<ForumEntity> list = result.getList();
						Log.v("获取帖子列表成功", list.toString());
						if (pageIndex == 1)
							forumPostList.clear();
						forumPostList.addAll(list);
						mPostAdapter.notifyDataSetChanged();
						// A page with fewer than 10 items is taken as the last one; for example, 7
						// posts calls setNoMoreData. The literal matches pageSize's starting
						// value.
						if (list.size() < 10) {
							xlvForum.setNoMoreData();
						} else {
							xlvForum.setHasMoreData();
						}
						isLoaded = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A load-more page that did not come is asked for again next time.
				if (!isLoaded && pageIndex > 1)
					pageIndex--;
				stopLoading();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isRefreshing && !isLoadingMore) {
				if (NetUtil.getNetworkState(ForumActivity.this) == NetUtil.NETWORN_NONE) {
					Toast.makeText(ForumActivity.this, "当前网络不可用",
							Toast.LENGTH_SHORT).show();
					DialogUtil.dismiss(progressDialog);
					this.cancel(true);
				} else {
					if (isFirstLoading) {
						progressDialog = DialogUtil.showDialogNoTitle(
								ForumActivity.this, "正在加载数据...");
					}
				}

			}
		}

	}

	/**
	 * 
	 * 获取圈子首页信息
	 * 
	 */
	private class GetForumInfoAsync extends
			AsyncTask<String, Void, ForumInfoResponse> {
		/**
		 * Has no dialog and no network check, and never calls stopLoading. Ending the refresh
		 * indicator is therefore left to the list tasks.
		 */
		@Override
		protected ForumInfoResponse doInBackground(String... params) {
			return QuanziRequest.GetCircleInfo(params[0]);
		}

		@Override
		protected void onPostExecute(ForumInfoResponse result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error,
							ForumActivity.this)) {
						ForumInfoEntity foruminfo = result.getObj();
						int members = foruminfo.getpeople();
						int postnum = foruminfo.getpostnumber();
						int praisenum = foruminfo.getpraisenum();
						int postnumtoday = foruminfo.getpostNumToday();
						// When the entity has no icon URL, an empty string is passed. The
						// showImageForEmptyUri option then makes ImageLoader show default_headpic.
						String forumIconUrl = "";
						if (foruminfo.geticonurl() != null) {
							forumIconUrl = foruminfo.geticonurl();
						}
						String forumName = foruminfo.getname();
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(
										R.drawable.default_headpic)
								.build();
						// OutOfMemoryError is not an Exception, so it is caught separately. This
						// keeps an image failure from skipping the text updates below.
						try {
							ImageLoader.getInstance().displayImage(
									forumIconUrl, ivForumIcon, options);
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						tvMembers.setText(String.valueOf(members));
						tvPosts.setText(String.valueOf(postnum));
						tvPraises.setText(String.valueOf(praisenum));
						tvTodayNum.setText(String.valueOf(postnumtoday));
						tv_forum_name.setText(forumName);
					}
				}

			} catch (Exception e) {
				// Any failure here, such as a missing obj, is only logged, and the header keeps
				// its previous values.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
