/*
 * Shows fetal-movement records, one FetalTypeModel per row of item_record_fetalmove. getView looks
 * up the row's views into a ViewHolder, and initItemData writes the duration, movement count,
 * longest and shortest interval, note, time, gestational week and day, and the upload marker.
 * setDataList swaps the backing list and triggers a redraw.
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

public class MoveRecordAdapter extends BaseAdapter{

	/**
	 * Replaced by the constructor and by setDataList and read live by getCount and initItemData,
	 * so it must not be null.
	 */
	private List<FetalTypeModel> list = new ArrayList<FetalTypeModel>();
	private Context context;
	
	public MoveRecordAdapter(Context context,List<FetalTypeModel> list) {
		this.context = context;
		this.list = list;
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
			if (convertView==null) {
				convertView = inflate(R.layout.item_record_fetalmove);
				ViewHolder viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			}else {
				ViewHolder holder=(ViewHolder) convertView.getTag();
			}
		
			// The holder used for binding is filled from convertView on every call, for new and
			// recycled rows alike.
			ViewHolder holder =new ViewHolder();	
			initItemView(holder, convertView);			
			//将数据源的数据给ViewHolder
			initItemData(holder,position);
			return convertView;
	}
	
	
	
	 protected View inflate(int resource){
		 return LayoutInflater.from(context).inflate(resource, null);
	}
	
	 
	 // 装载数据
	 private void initItemData(ViewHolder holder,int position){
		 FetalTypeModel model =list.get(position);
		 
		 // Duration and both intervals are cast to int before TimeUtil.seconds2MS formats them.
		 String duration  = TimeUtil.seconds2MS((int)model.getDuration());
		 String max 	  = TimeUtil.seconds2MS((int)model.getMaxinterval());
		 String min 	  = TimeUtil.seconds2MS((int)model.getMininterval());
		 String content   = model.getContent();
		 String moveCount = String.valueOf(model.getTruenumber());
		 // Calling toString directly throws NullPointerException when the record has no creation
		 // time.
		 String datetime  = model.getCreateon().toString();
		 int week   	  = model.getGestationalweeks();
		 int day    	  = model.getGestationalday();
		 boolean isUpload = model.isUploaded();
		 
		 
		 holder.tvDuration.setText("时长:"+duration);
		 holder.tvValidClick.setText("胎动次数:"+moveCount);
		 holder.tvMaxInterval.setText("最长间隔:"+max);
		 holder.tvMinInterval.setText("最短间隔:"+min);
		 
		 // A null or empty note hides the text view; setting GONE in the else branch keeps a
		 // recycled row from showing the previous record's note.
		 if (content!=null&&!"".equals(content)) {
			 holder.tvContent.setVisibility(View.VISIBLE);
			 holder.tvContent.setText(Emotions.convertNormalStringToSpannableString(context, content,true));
		 }else {
			 holder.tvContent.setVisibility(View.GONE);
		 }
		 
		 holder.tvDatetime.setText(datetime);
		 // Week and day render as separate labels; for example, week 20 and day 3 give "20周" and
		 // "+3天".
		 holder.tvWeek.setText(week+"周");
		 holder.tvDay.setText("+"+day+"天");
		 // The not-uploaded marker is set in both branches for the same recycling reason as the
		 // note.
		 if (isUpload) {
			 holder.tvNotUpload.setVisibility(View.GONE);
		 }else {
			 holder.tvNotUpload.setVisibility(View.VISIBLE);
		 }
	 }
	 
	 
	 
	 // 控件初始化
	 private void  initItemView(ViewHolder holder,View convertView){
			holder.tvDuration=(TextView)convertView.findViewById(R.id.time);
			holder.tvValidClick=(TextView)convertView.findViewById(R.id.movetimes);
			holder.tvMaxInterval=(TextView)convertView.findViewById(R.id.maxinterval);
			holder.tvMinInterval=(TextView)convertView.findViewById(R.id.mininterval);
			holder.tvDatetime=(TextView)convertView.findViewById(R.id.datetime);
			holder.tvContent=(TextView)convertView.findViewById(R.id.text);
			holder.tvWeek=(TextView)convertView.findViewById(R.id.tvWeek);
			holder.tvDay=(TextView)convertView.findViewById(R.id.tvDay);
			holder.tvNotUpload=(TextView)convertView.findViewById(R.id.tvNotUpload);
	  }	
	 
	 
	class ViewHolder{
		 TextView tvDuration,tvValidClick,tvMaxInterval,tvMinInterval;
		 TextView tvWeek,tvDay;
		 TextView tvDatetime,tvContent,tvNotUpload;
		
	}
	
}
