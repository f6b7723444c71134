/*
 * Feeds a list view with MusicRecordModel playback records. The row at position 0 uses a separate
 * demo layout and every other row uses the normal layout. The constructor loads two typefaces from
 * assets once, and initItemView applies them to a row's text views. initItemData then fills in the
 * week, day offset, name, date and optional note from the model at that position. setDataset
 * replaces the shared list and asks the view to redraw.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.model.MusicRecordModel;
import com.belvirix.util.common.DateTimeUtil;
import com.belvirix.view.emotion.Emotions;

import java.util.ArrayList;
import java.util.List;

public class PlacifyRecordAdapter extends BaseAdapter {
	
	private Context context;
	private List<MusicRecordModel> list = new ArrayList<MusicRecordModel>();
	/**
	 * Row kinds: position 0 gets ITEM_DEMO and every later position gets ITEM_NORMAL. The chosen
	 * value is stored as the inflated view's tag.
	 */
	private final int ITEM_DEMO = 0;
	private final int ITEM_NORMAL = 1;
	private Typeface ffHuaKangGirl;
	private Typeface ffSquareBoldRound;
	
	/**
	 * Both font files are loaded from assets here, so construction fails with an exception if
	 * either asset is missing.
	 */
	public PlacifyRecordAdapter(Context context, List<MusicRecordModel> list) {
		this.context = context;
		this.list = list;
		ffHuaKangGirl = Typeface.createFromAsset(context.getAssets(), "huakang_girl.ttf");
		ffSquareBoldRound = Typeface.createFromAsset(context.getAssets(), "square_round_simple.ttf");
	}
	public void setDataset(List<MusicRecordModel> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		int type;
		// Only the position decides the row kind; the record at that position plays no part in it.
		if(position == 0)
			type = ITEM_DEMO;
		else
			type = ITEM_NORMAL;
		if (convertView == null || convertView.getTag(1) == null) {
			if(position == 0)
				convertView = inflate(R.layout.item_record_placifymusic_demo);
			else
				convertView = inflate(R.layout.item_record_placifymusic);
			convertView.setTag(type);
		} else {
			holder = (ViewHolder) convertView.getTag(1);
		}
		 holder = new ViewHolder();
		// Typefaces are applied every time a row is bound, before initItemData sets the text.
		initItemView(holder, convertView);
		initItemData(holder, position);
		return convertView;
	}
	
	protected View inflate(int layout) {
		return LayoutInflater.from(context).inflate(layout, null);
	}
	
	private void initItemData(ViewHolder holder, int position) {
		MusicRecordModel musicRecordModel = list.get(position);
		int weekValue = musicRecordModel.getWeek();
		int dayPlus = musicRecordModel.getDayPlus();
		String musicName = musicRecordModel.getMusicName();
		long dateTimestamp = musicRecordModel.getDateTime();
		String date = DateTimeUtil.timeMillisToString(dateTimestamp);
		String content = musicRecordModel.getContent();
		// For week 20 and dayPlus 3, the three labels read 20周, +3天, and 20周+3日 followed by three
		// spaces and the fixed label 胎心音.
		holder.week.setText(String.valueOf(weekValue) + "周");
		holder.tvMusicName.setText(musicName);
		holder.weekAndDay.setText("+" + dayPlus + "天");
		holder.tvTime.setText(weekValue + "周+" + dayPlus + "日" + "   胎心音");
		holder.datetime.setText(date);
		// A null or empty note hides the note view. Any other note is converted by Emotions into a
		// spannable string and shown.
		if (content == null || "".equals(content)) {
			holder.text.setVisibility(View.GONE);
		} else {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(Emotions.convertNormalStringToSpannableString(context, content, true));
		}
	}
	
	/**
	 * Name, day offset and time text get one typeface, and the week number gets the other; the
	 * note and the date keep the layout's font. Both row layouts must contain all six ids, because
	 * setTypeface is called on the lookups without a null check.
	 */
	private void initItemView(ViewHolder holder, View convertView) {
		holder.week = (TextView) convertView.findViewById(R.id.week);
		holder.week.setTypeface(ffSquareBoldRound);
		holder.tvMusicName = (TextView) convertView.findViewById(R.id.tvMusicName);
		holder.tvMusicName.setTypeface(ffHuaKangGirl);
		holder.weekAndDay = (TextView) convertView.findViewById(R.id.weekAndDay);
		holder.weekAndDay.setTypeface(ffHuaKangGirl);
		holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.tvTime.setTypeface(ffHuaKangGirl);
		holder.text = (TextView) convertView.findViewById(R.id.text);
		holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
	}

	class ViewHolder {

		TextView week;
		TextView tvMusicName;
		TextView weekAndDay;
		TextView tvTime;
		TextView text;
		TextView datetime;
	}
}
