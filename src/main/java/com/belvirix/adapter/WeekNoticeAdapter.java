package com.belvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.entity.WeekTipEntity;

import java.util.List;

/**
 * A list of titled links, one row per tip: the week's tips, or the tutorial pages.
 */
public class WeekNoticeAdapter extends BaseAdapter {

	private Context context;
	private List<WeekTipEntity> dataList;

	public WeekNoticeAdapter(Context context, List<WeekTipEntity> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * Swaps the reference: callers pass the list the adapter already holds, or a new one, or null
	 * when the server sent no tips.
	 */
	public void setDataList(List<WeekTipEntity> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTitle;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_week_notice, null);
			tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(tvTitle);
		} else {
			tvTitle = (TextView) convertView.getTag();
		}
		tvTitle.setText(dataList.get(position).getTitle());
		return convertView;
	}
}
