/*
 * Shows one page of at most nine FirstModel items in a grid, each as a label with its icon on the
 * left and a marker on the selected cell. The constructor copies this page's slice out of the full
 * list. A click marks that cell, redraws the grid, then reports this page index and position to
 * the registered IFirstSelectCallback so the owner can clear selections held by other pages'
 * adapters. selectedItem is a position within this page, not within the full list.
 */
package com.belvirix.view.memorial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.R;

import java.util.ArrayList;
import java.util.List;

public class FirstGridViewAdapter extends BaseAdapter {

	/**
	 * Also sets how far the constructor's slice reaches into the full list.
	 */
	public static final int APP_PAGE_SIZE = 9;
	private Context mContext;
	private List<FirstModel> mList;
	private int page;
	/**
	 * -1 means nothing is selected, since no position matches it.
	 */
	private int selectedItem = -1;
	private IFirstSelectCallback callback;

	public FirstGridViewAdapter(Context context, List<FirstModel> list, int page) {
		super();
		this.mContext = context;
		mList = new ArrayList<FirstModel>();
		this.page = page;

		// 进行分页计算
		int startIndex = page * APP_PAGE_SIZE;
		// Example: page 2 covers full-list indices 18 to 26; with 26 events it gets the 8 items at
		// 18–25, and a page past the end gets none, so getCount returns 0.
		int endIndex = startIndex + APP_PAGE_SIZE;

		// Stops at whichever comes first, the end of the list or the end of the page.
		for (; startIndex < list.size() && startIndex < endIndex; startIndex++) {
			mList.add(list.get(startIndex));
		}
	}

	public void setSelected(int position) {
		selectedItem = position;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing when no callback is registered.
	 */
	public void resetOther() {
		if (callback != null) {
			callback.resetOthers(page, selectedItem);
		}
	}

	public void registerCallback(IFirstSelectCallback _callback) {
		this.callback = _callback;
	}

	public void unRegisterCallback() {
		this.callback = null;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is stored under a key that includes the position, so a view recycled from
		// another position finds no holder and is inflated again instead of reused.
		ViewHolder viewHolder;
		// tag key: resource id base plus position
		if (convertView != null && convertView.getTag(2130837934 + position) != null) {
			viewHolder = (ViewHolder) convertView.getTag(2130837934 + position);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_view_pager, parent, false);
			viewHolder = new ViewHolder();
			initItemView(viewHolder, convertView, position);
			convertView.setTag(2130837934 + position, viewHolder);
		}
		// 填充数据
		initItemData(viewHolder, convertView, position);
		//加载事件
		initItemEvent(viewHolder, position);
		return convertView;
	}

	class ViewHolder {
		RelativeLayout rl_item;
		TextView tvFirstBrief;
		ImageView ivSelected;
	}

	/**
	 * 初始化item 视图
	 * 
	 * @param viewHolder
	 * @param convertView
	 * @param position
	 */
	private void initItemView(ViewHolder viewHolder, View convertView, int position) {
		viewHolder.rl_item = (RelativeLayout) convertView.findViewById(R.id.item_gridview);
		viewHolder.tvFirstBrief = (TextView) convertView.findViewById(R.id.tvFirstBrief);
		viewHolder.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
	}

	/**
	 * 填充item 数据
	 * 
	 * @param viewHolder
	 * @param convertView
	 * @param position
	 */
	private void initItemData(ViewHolder viewHolder, View convertView,
			int position) {
		// Runs on every bind, so a new selectedItem shows once setSelected triggers
		// notifyDataSetChanged.
		viewHolder.tvFirstBrief.setText(mList.get(position).getMemorialType());
		// 控制item 选中状态的 视图
		if (selectedItem == position) {
			viewHolder.ivSelected.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivSelected.setVisibility(View.GONE);
		}
		//获取图片素材
		Drawable drawable = mContext.getResources().getDrawable(mList.get(position).getResourceId());
		// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		// drawable's minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		viewHolder.tvFirstBrief.setCompoundDrawables(drawable, null, null, null);

	}

	/**
	 * 初始化item 事件
	 * 
	 * @param viewHolder
	 * @param position
	 */
	private void initItemEvent(ViewHolder viewHolder, final int position) {
		// Each bind sets a new listener for this position. The click sets the selection before
		// resetOther runs, so the callback receives the new position.
		viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(position);
				resetOther();
			}
		});

	}

}
