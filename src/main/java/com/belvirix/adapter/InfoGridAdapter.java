/*
 * The adapter keeps the caller's list and builds ImageLoader options once. getView recycles cells
 * through a ViewHolder kept in the view's tag and asks the loader for each picture, which shows
 * info_default_icon when the URL is empty or the load fails. getCount treats a null list as empty,
 * but getItem and getView index the list directly.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.entity.InfoListEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The info tab's article grid: one cell per article, its picture above its title, in list order.
 */
public class InfoGridAdapter extends BaseAdapter {

	private Context context;
	private List<InfoListEntity> dataList = new ArrayList<InfoListEntity>();
	private DisplayImageOptions displayOptions;

	public InfoGridAdapter(Context context, List<InfoListEntity> dataList) {
		this.context = context;
		this.dataList = dataList;
		// The same fallback icon serves for a missing URL and for a failed download.
		displayOptions = new DisplayImageOptions.Builder().showImageOnFail(
				R.drawable.info_default_icon).showImageForEmptyUri(
				R.drawable.info_default_icon).build();
	}

	public void setDataList(List<InfoListEntity> dataList) {
		// The caller passes its own list, so the reference is swapped rather than copied.
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A cell is inflated only when none is offered for reuse. Its holder spares findViewById
		// calls when the cell is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_info_grid, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InfoListEntity entity = dataList.get(position);
		// A failure here, even an OutOfMemoryError, is only logged, so the title below is still
		// set.
		try {
			ImageLoader.getInstance().displayImage(entity.getImageurl(), holder.ivIcon, displayOptions);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		holder.tvTitle.setText(entity.getTitle());
		return convertView;
	}

	class ViewHolder {
		private ImageView ivIcon;
		private TextView tvTitle;
	}
}
