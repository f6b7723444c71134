/*
 * Feeds a list view with one row per FetalTypeModel, showing the duration, the movement count, the
 * longest and shortest interval, the creation time and an optional note. getCount reads the
 * current list. getView inflates or reuses a row view, then initItemView finds its text views and
 * stores them in a holder, and initItemData fills them from the model at that position. The list
 * is shared state that setDataList replaces, and setDataList also makes the attached view redraw.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.view.emotion.Emotions;

import java.util.ArrayList;
import java.util.List;

public class NetMoveAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Starts empty, but the constructor overwrites it with the caller's list, so passing null
	 * there makes getCount throw.
	 */
	private List<FetalTypeModel> list = new ArrayList<FetalTypeModel>();
	
	public NetMoveAdapter(Context context, List<FetalTypeModel> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Keeps the given list itself, not a copy, and calls notifyDataSetChanged so the list view
	 * asks again for the count and every visible row.
	 */
	public void setDataList(List<FetalTypeModel> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count comes straight from the list, so getView receives positions from 0 to size
		// minus 1.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflate(R.layout.item_record_fetalmove);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder = new ViewHolder();
		// Views are looked up before any data is set, because initItemData writes into the holder
		// fields that this call fills.
		initItemView(holder, convertView);
		initItemData(holder, position);
		return convertView;
	}

	protected View inflate(int layout) {
		// Passing no parent means the layout params on the row layout's root are not applied
		// against the list.
		return LayoutInflater.from(context).inflate(layout, null);
	}
	
	private void initItemData(ViewHolder holder, int position) {
		FetalTypeModel fetalTypeModel = list.get(position);
		// Each time value is narrowed to int seconds before TimeUtil.seconds2MS formats it for
		// display.
		String time = TimeUtil.seconds2MS((int) fetalTypeModel.getDuration());
		String maxinter = TimeUtil.seconds2MS((int) fetalTypeModel.getMaxinterval());
		String mininter = TimeUtil.seconds2MS((int) fetalTypeModel.getMininterval());
		String content = fetalTypeModel.getContent();
		String truenumber = String.valueOf(fetalTypeModel.getTruenumber());
		// getCreateon must not return null, because toString is called on it directly; the row
		// shows whatever text that toString gives.
		String datetime = fetalTypeModel.getCreateon().toString();

		holder.tvDuration.setText("时长:" + time);
		holder.tvValidClick.setText("胎动次数:" + truenumber);
		holder.tvMaxInterval.setText("最长间隔:" + maxinter);
		holder.tvMinInterval.setText("最短间隔:" + mininter);
		// A null or empty note hides the note view, so a reused row never shows an earlier row's
		// note. Otherwise the note goes through Emotions and is shown as a spannable string.
		if (content == null || "".equals(content)) {
			holder.tvContent.setVisibility(View.GONE);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(Emotions
				.convertNormalStringToSpannableString(context, content, true));
		}
		holder.tvDatetime.setText(datetime);
	}
	
	private void initItemView(ViewHolder holder, View convertView) {
		holder.tvDuration = (TextView) convertView.findViewById(R.id.time);
		holder.tvValidClick = (TextView) convertView.findViewById(R.id.movetimes);
		holder.tvMaxInterval = (TextView) convertView.findViewById(R.id.maxinterval);
		holder.tvMinInterval = (TextView) convertView.findViewById(R.id.mininterval);
		holder.tvDatetime = (TextView) convertView.findViewById(R.id.datetime);
		holder.tvContent = (TextView) convertView.findViewById(R.id.text);
	}

	/**
	 * Holds the six text views of one row so that initItemData can set them without looking them
	 * up again.
	 */
	class ViewHolder {

		TextView tvDuration;
		TextView tvValidClick;
		TextView tvMaxInterval;
		TextView tvMinInterval;
		TextView tvDatetime;
		TextView tvContent;
	}
}
