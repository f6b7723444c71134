/*
 * Binds information entries to list rows; each row shows an image from the global ImageLoader, a
 * title in a custom font, a summary and the creation time. Rows reuse a ViewHolder kept as the
 * view tag, so views are looked up and the font applied only when a row is first inflated. Data is
 * bound on every getView call.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.graphics.Typeface;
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

public class InfoListAdapter extends BaseAdapter {

	private Context context;
	private List<InfoListEntity> dataList= new ArrayList<InfoListEntity>();
	private DisplayImageOptions displayOptions;
	/**
	 * Loaded once from the asset huakang_girl.ttf in the constructor and shared by every row
	 * title.
	 */
	private Typeface fontFace;

	public InfoListAdapter(Context context, List<InfoListEntity> dataList) {
		
		this.context = context;
		this.dataList = dataList;
		
	    fontFace = Typeface.createFromAsset(context.getAssets(),
				"huakang_girl.ttf");
		
		// A failed load or an empty URL shows the default info icon.
		displayOptions = new DisplayImageOptions.Builder().showImageOnFail(
				R.drawable.info_default_icon).showImageForEmptyUri(
				R.drawable.info_default_icon).build();
	}

	/**
	 * Replaces the held reference instead of copying, so the adapter then reads the caller's list
	 * directly.
	 */
	public void setDataList(List<InfoListEntity> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();

	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object, and every id is 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	protected View inflate(int resource) {
		return LayoutInflater.from(context).inflate(resource, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		{
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflate(R.layout.item_info_pregnancyweek);
				holder = new ViewHolder();
				setItemView(convertView, holder, position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Runs for new and recycled rows alike, so every field is overwritten for the current
			// position.
			setItemData(holder, position);

			return convertView;
		}
	}

	private void setItemData(ViewHolder holder, int position) {
		String imgUrl = dataList.get(position).getImageurl();
		String title = dataList.get(position).getTitle();
		String summary = dataList.get(position).getZhaiyao();
		String dateTime = dataList.get(position).getCreateon();
		
		// OutOfMemoryError is not an Exception, so it has its own catch; the text fields below are
		// still set.
		try {
			ImageLoader.getInstance().displayImage(imgUrl, holder.ivIcon,
					displayOptions);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) // 捕获内存溢出异常
		{
			e.printStackTrace();
		}

		holder.tvTitle.setText(title);	
		holder.tvBrief.setText(summary);
		holder.tvDatetime.setText(dateTime);
		
	}

	/**
	 * position is unused. The typeface is applied here so each row view gets it only once.
	 */
	private void setItemView(View convertView, ViewHolder holder, int position) {
		holder.ivIcon = (ImageView) convertView.findViewById(R.id.icon);

		holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
		holder.tvTitle.setTypeface(fontFace);
	
		holder.tvBrief = (TextView) convertView.findViewById(R.id.brief);
		holder.tvDatetime = (TextView) convertView.findViewById(R.id.datetime);
		
	}

	class ViewHolder {
		private ImageView ivIcon;
		private TextView tvTitle, tvBrief, tvDatetime;

	}

}
