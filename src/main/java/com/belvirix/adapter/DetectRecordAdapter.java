/*
 * Adapts a list of fetal heart monitoring records to list rows. When the first record has both
 * user id and content id set to -1, it is drawn with a separate sample layout. setDataList decides
 * the sample flag and refreshes the list. getView picks the row type, reuses or inflates a view
 * with its holder, and initItemData fills in week, day, duration, average heart rate, note text
 * and date.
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
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.view.emotion.Emotions;

import java.util.ArrayList;
import java.util.List;

public class DetectRecordAdapter extends BaseAdapter {
	private final int ITEM_DEMO = 0;
	private final int ITEM_NORMAL = 1;
	private List<FetalTypeModel> list = new ArrayList<FetalTypeModel>();
	private Context context;
	private Typeface ffHuaKangGirl;
	private Typeface ffSquareBoldRound;

	/**
	 * Recomputed by each setDataList call, so it tracks only the current first record.
	 */
	private boolean isShowSample = true; // 是否显示例子

	public DetectRecordAdapter(Context context, List<FetalTypeModel> list) {
		this.context = context;
		ffHuaKangGirl = Typeface.createFromAsset(context.getAssets(),"huakang_girl.ttf");
		ffSquareBoldRound = Typeface.createFromAsset(context.getAssets(),"square_round_simple.ttf");
		setDataList(list);
	}

	public void setDataList(List<FetalTypeModel> list) {
		this.list = list;
		// Example: a first record with user_id -1 and contentid -1 turns on the sample row; any
		// other first record, or an empty list, turns it off.
		if(list.size()>0&&list.get(0).getUser_id()==-1&&list.get(0).getContentid()==-1) {
			isShowSample = true;
		} else {
			isShowSample = false;
		}
		notifyDataSetChanged();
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
		// 判断类型, 这个adpater需要两个type,一个是样例，另一个是普通list
		int type;
		// Only position 0 can be the sample row, and only while isShowSample holds.
		if(position == 0 && isShowSample) {
			type = ITEM_DEMO;
		} else {
			type = ITEM_NORMAL;
		}

		// 加载view和viewHolder
		ViewHolder holder;
		// Holders are stored under a key made from a drawable id plus the row type, so demo and
		// normal rows use different keys. A recycled view of the other type has no holder under
		// the current key and is replaced by a freshly inflated one.
		if (convertView == null || convertView.getTag(type+R.drawable.type_0_con)==null) {
			if (type == ITEM_DEMO) { // 样例
				convertView = inflate(R.layout.item_record_detect_demo);
			} else { // 普通
				convertView = inflate(R.layout.item_record_detect);
			}
			holder = new ViewHolder();
			initItemView(holder, convertView);
			convertView.setTag(Integer.valueOf(type+R.drawable.type_0_con));
			// The holder is stored under the type-specific key, which the branch above reads on
			// reuse.
			convertView.setTag(type+R.drawable.type_0_con, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(type+R.drawable.type_0_con);
		}

		initItemData(holder, position, type);

		return convertView;
	}

	protected View inflate(int resource) {
		return LayoutInflater.from(context).inflate(resource, null);
	}


	private void initItemData(ViewHolder holder, int position, int type) {
		FetalTypeModel model = list.get(position);

		int week = model.getGestationalweeks();
		int day = model.getGestationalday();
		int duration = (int) model.getDuration();
		int averageHR = model.getAverageHr();
		boolean isUpload = model.isUploaded();

		String content;
		// A null note becomes empty text, which hides the text view below.
		if(model.getContent() == null) {
			content = "";
		} else {
			content = model.getContent();
		}

		String datetime = model.getCreateon().toString();

		holder.tvWeek.setText(String.valueOf(week) + "周");
		holder.tvDayPlus.setText("+" + String.valueOf(day) + "天");
		// Duration is truncated to whole seconds before TimeUtil.seconds2MS formats it.
		holder.tvDuration.setText("胎心时长:" + TimeUtil.seconds2MS(duration));
		holder.tvAverHr.setText("平均心率:" + String.valueOf(averageHR));

		if (content == null || content.equals("")) {
			holder.tvText.setVisibility(View.GONE);
		} else {
			holder.tvText.setVisibility(View.VISIBLE);
			holder.tvText.setText(Emotions.convertNormalStringToSpannableString(context, content, true));
		}
		holder.tvDatetime.setText(datetime);

		// The not-uploaded marker is updated only for normal rows, so the sample row's marker
		// keeps its layout state.
		if (type == ITEM_NORMAL) {
			if (isUpload) {
				holder.tvNotUpload.setVisibility(View.GONE);
			} else {
				holder.tvNotUpload.setVisibility(View.VISIBLE);
			}
		}

	}


	/**
	 * Week, day, duration and heart rate use the bundled fonts, while note, date and upload marker
	 * keep the layout fonts.
	 */
	private void initItemView(ViewHolder holder, View convertView) {
		holder.tvWeek = (TextView) convertView.findViewById(R.id.week);
		holder.tvWeek.setTypeface(ffSquareBoldRound);
		holder.tvDayPlus = (TextView) convertView.findViewById(R.id.weekAndDay);
		holder.tvDayPlus.setTypeface(ffHuaKangGirl);
		holder.tvDuration = (TextView) convertView.findViewById(R.id.time);
		holder.tvDuration.setTypeface(ffHuaKangGirl);
		holder.tvAverHr = (TextView) convertView.findViewById(R.id.hr);
		holder.tvAverHr.setTypeface(ffHuaKangGirl);
		holder.tvText = (TextView) convertView.findViewById(R.id.text);
		holder.tvDatetime = (TextView) convertView.findViewById(R.id.datetime);
		holder.tvNotUpload = (TextView) convertView.findViewById(R.id.tvNotUpload);
	}

	class ViewHolder {
		TextView tvWeek; // 周
		TextView tvDayPlus; // x周+几天
		TextView tvDuration; // 持续时长
		TextView tvAverHr; // 平均心率

		TextView tvText; // 文字
		TextView tvDatetime; // 日期

		TextView tvNotUpload; // 未上传
	}
}
