/*
 * Shows fetal-heart detection records from FetalTypeModel in item_record_detect rows: gestational
 * week and day, detection duration, average heart rate, an optional note and the creation time.
 * getView inflates and styles a row only when none is recycled, storing its ViewHolder under a
 * keyed tag. initItemData refills the text on every call.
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

/**
 * 功能说明：  胎心音记录的适配器
 */
public class NetDetectAdapter extends BaseAdapter{
	
	private List<FetalTypeModel> list = new ArrayList<FetalTypeModel>();
	private Context context;
	/**
	 * Loaded once per adapter and shared by every row's styled text views.
	 */
	private Typeface ffHuaKangGirl,ffSquareBoldRound;
	
	public NetDetectAdapter(Context context,List<FetalTypeModel> list) {
		this.context = context;
		this.list = list;
		ffHuaKangGirl = Typeface.createFromAsset(context.getAssets(), "huakang_girl.ttf");
		ffSquareBoldRound = Typeface.createFromAsset(context.getAssets(), "square_round_simple.ttf");
	}
	
	
	public void setDataList(List<FetalTypeModel> list){
		this.list = list;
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
		// Every row reports id 0.
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				convertView = inflate(R.layout.item_record_detect);
				holder = new ViewHolder();
				initItemView(holder, convertView);
				// A keyed tag needs a resource id as its key, which R.drawable.logo provides;
				// getTag must use the same key to find the holder again.
				convertView.setTag(R.drawable.logo,holder);
			}else {
				holder =(ViewHolder) convertView.getTag(R.drawable.logo);
			}
			
			// Any exception while binding is printed and swallowed, so a bad record leaves its row
			// showing whatever was set before the failing step instead of crashing the list.
			try {
				 initItemData(holder,position);
			} catch (Exception e) {
				 e.printStackTrace();
			}
			return convertView;
			
	}
	
	
	
	 protected View inflate(int resource){
		 return LayoutInflater.from(context).inflate(resource, null);
	}
	
	 
	 
	 // 数据装载
	 private void initItemData(ViewHolder holder,int position){
		 FetalTypeModel model =list.get(position);
		 
		 int week=model.getGestationalweeks();
		 int day=model.getGestationalday(); 
		 // The duration is narrowed to int before TimeUtil.seconds2MS formats it.
		 int duration = (int) model.getDuration();
		 int averageHR = model.getAverageHr();
		 String content = model.getContent();
		 // A record without a creation time throws here, and the try/catch in getView absorbs it.
		 String datetime = model.getCreateon().toString();
		 
		 holder.tvWeek.setText(String.valueOf(week)+"周");
		 holder.tvDayPlus.setText("+"+String.valueOf(day)+"天");
		 holder.tvDuration.setText("胎心时长:"+TimeUtil.seconds2MS(duration));
		 holder.tvAverHr.setText("平均心率:"+String.valueOf(averageHR));
		 
		 // Null or empty notes hide the view; the else branch keeps a recycled row from showing
		 // the previous note.
		 if (content!=null&& !content.equals("")) {
				holder.tvText.setText(Emotions.convertNormalStringToSpannableString(context, content, true));
				holder.tvText.setVisibility(View.VISIBLE);	
		 }else {
			 holder.tvText.setVisibility(View.GONE);	
		 }
		 holder.tvDatetime.setText(datetime);
	 }
	 
	 
	 
	// 控件初始化:
	 private void initItemView(ViewHolder holder,View convertView){
		 // Each styled field gets its font once, when the row is first inflated; recycled rows
		 // keep it.
		 holder.tvWeek=(TextView)convertView.findViewById(R.id.week);
		 holder.tvWeek.setTypeface(ffSquareBoldRound);
		 holder.tvDayPlus=(TextView)convertView.findViewById(R.id.weekAndDay);
		 holder.tvDayPlus.setTypeface(ffHuaKangGirl);
		 holder.tvDuration=(TextView)convertView.findViewById(R.id.time);
		 holder.tvDuration.setTypeface(ffHuaKangGirl);		 
		 holder.tvAverHr=(TextView)convertView.findViewById(R.id.hr);
		 holder.tvAverHr.setTypeface(ffHuaKangGirl);	
		 holder.tvText=(TextView)convertView.findViewById(R.id.text);
		 holder.tvDatetime=(TextView)convertView.findViewById(R.id.datetime);
	 }
	 
	 
	 class ViewHolder{
		 TextView tvWeek,tvDayPlus,tvDuration;
		 TextView tvAverHr,tvText,tvDatetime;
	 }
}
