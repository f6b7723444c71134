/*
 * A ListView whose own touch handling drives a zero-height header and a footer that responds to a
 * tap or a drag. onTouchEvent grows the header by the damped finger move while the list sits at
 * its top. On release it either starts a refresh, holding the header at full height, or folds the
 * header away. An upward drag at the end of the list is summed, and past the same height it starts
 * a load. mPullRefreshing and mPullLoading keep each action from restarting until the caller's
 * stop method runs, and the header and footer hints follow these flags.
 */
package com.belvirix.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * List with pull to refresh and load more: dragging down at the top opens a header, and releasing it
 * past its full height calls onRefresh until stopRefresh; the footer under the rows calls onLoadMore
 * when tapped or dragged up at the end, until stopLoadMore. setNoMoreData/setHasMoreData say whether
 * the footer offers more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 下拉阻尼
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that no move has been seen yet; a move that arrives without a down then counts from
	 * its own position, which gives a zero delta.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;// 松开即刷新的高度
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mNoMoreData = false;
	private boolean mIsFooterReady = false;
	private float mFooterPull = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp serves both as the release threshold for refresh and as the upward drag needed to
		// load more.
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		int padding = mHeaderHeight / 4;

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity keeps the hint and time at the growing header's lower edge, next to the
		// rows.
		mHeaderView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setPadding(0, 0, 0, padding);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(View.GONE);
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 保证footer是最后一个footer，且只添加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setReftimeVisible(boolean visible) {
		mHeaderTime.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			// The flag is cleared before collapsing so that setHeaderHeight writes the pull hint
			// again.
			mPullRefreshing = false;
			setHeaderHeight(0);
			mHeaderTime.setText("最后更新: "
					+ new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
		}
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(mNoMoreData ? "没有更多了" : "查看更多");
	}

	public void setNoMoreData() {
		mNoMoreData = true;
		// During a load only the flag changes here; stopLoadMore shows the matching text
		// afterwards.
		if (!mPullLoading) {
			mFooterHint.setText("没有更多了");
		}
	}

	public void setHasMoreData() {
		mNoMoreData = false;
		if (!mPullLoading) {
			mFooterHint.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
		if (!mPullRefreshing) {
			mHeaderHint.setText(lp.height >= mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startRefresh() {
		// The flag is set first so that setHeaderHeight leaves the hint alone; while refreshing,
		// the header is held at exactly the threshold.
		mPullRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderHint.setText("正在刷新...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// The call is ignored while loading is disabled, already running, out of data or during a
		// refresh, so a tap and a drag can't start two loads.
		if (mEnablePullLoad && !mPullLoading && !mNoMoreData && !mPullRefreshing) {
			mPullLoading = true;
			mFooterHint.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only at the top of the list, when it is already open
			// or being pulled down; moving up while it is open shrinks it, down to 0. Damping by
			// 1.8 means a 90 px move grows the header by 50 px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，展开header
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Pins the list to its top, and the early return keeps the list from also
				// scrolling with the same move.
				setSelection(0);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mFooterPull -= deltaY;
			}
			break;
		// Any other action, such as up or cancel, ends the gesture.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// At or past the threshold the release refreshes; short of it, the header folds
				// away.
				if (mEnablePullRefresh && getHeaderHeight() >= mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// With density 2 the threshold is 100 px, so the last rows must be dragged up by more
			// than 100 px in total.
			if (mFooterPull > mHeaderHeight) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
