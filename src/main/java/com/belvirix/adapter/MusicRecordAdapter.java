/*
 * Shows music-session records from FetalTypeModel, using one of two row layouts chosen by the
 * isPlacify flag given at construction. Two asset typefaces are created once in the constructor
 * and applied to the row's text views in initItemView. initItemData then fills the gestational
 * week and day, music name, a label, creation time, an optional note and the upload marker.
 * setDataList swaps the list and triggers a redraw.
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
import com.belvirix.view.emotion.Emotions;

import java.util.ArrayList;
import java.util.List;

public class MusicRecordAdapter extends BaseAdapter{

	private List<FetalTypeModel> list = new ArrayList<FetalTypeModel>();
	private Context context;
	private final  int ITEM_DEMO=0;
	private final  int ITEM_NORMAL=1;
	/**
	 * Fixed for the adapter's lifetime: it picks both the row layout and the label suffix shown in
	 * tvTime.
	 */
	private boolean isPlacify; // 是否是安抚音
	/**
	 * Created once here and shared by every row, so fonts are not read from assets again on each
	 * bind.
	 */
	private Typeface ffHuaKangGirl,ffSquareBoldRound;
	
	public MusicRecordAdapter(Context context,List<FetalTypeModel> list,boolean isPlacify) {
		this.context = context;
		this.list = list;
		// Both font files must exist in assets, or createFromAsset fails while the adapter is
		// being constructed.
		ffHuaKangGirl = Typeface.createFromAsset(context.getAssets(), "huakang_girl.ttf");
		ffSquareBoldRound = Typeface.createFromAsset(context.getAssets(), "square_round_simple.ttf");
		this.isPlacify = isPlacify;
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
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;			
		
		// A row is inflated whenever convertView is missing or has no tag under the ITEM_NORMAL
		// key; otherwise the existing view is reused.
		if (convertView == null || convertView.getTag(ITEM_NORMAL) == null) {
			if (isPlacify) {
				convertView = inflate(R.layout.item_record_placifymusic);
			}else {
				convertView =inflate(R.layout.item_record_music); 
			}			
			convertView.setTag(ITEM_NORMAL);
		}else {
			viewholder = (ViewHolder) convertView.getTag(ITEM_NORMAL);
		}
	
		// The holder is rebuilt, and its views are looked up and re-styled, on every call for new
		// and reused rows alike.
		viewholder = new ViewHolder();	
		initItemView(viewholder, convertView);			
	
		initItemData(viewholder,position);
		
		return convertView;
		
	}

	
	protected View inflate(int resource){
		 return LayoutInflater.from(context).inflate(resource, null);
	}
	
	
	// 数据装载
	private void  initItemData(ViewHolder holder,int position){
		
		FetalTypeModel model = list.get(position);
		
		int week = model.getGestationalweeks();
		int day = model.getGestationalday();
		String musicName = model.getMusicname();
		// Calling toString directly throws NullPointerException when the record has no creation
		// time.
		String strDateTime = model.getCreateon().toString();
		String content = model.getContent();
		boolean isUpload = model.isUploaded();
		
		holder.week.setText(String.valueOf(week)+"周");
		holder.tvMusicName.setText(musicName);
		holder.weekAndDay.setText("+"+day+"天");
		
		if (isPlacify) {
			// For example, week 12 and day 4 with isPlacify give "12周+4日   安抚音"; otherwise the
			// suffix is 胎心音.
			holder.tvTime.setText(week+"周"+"+"+day+"日"+"   安抚音");
		}else {
			holder.tvTime.setText(week+"周"+"+"+day+"日"+"   胎心音");
		}
 
		holder.datetime.setText(strDateTime);
		
		// Null or empty notes hide the view; the else branch resets visibility for reused rows.
		if (content!=null&&!"".equals(content)) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(Emotions.convertNormalStringToSpannableString(context, content,true));
		} else {
			holder.text.setVisibility(View.GONE);
		}
		if (isUpload) {
			holder.tvNotUpload.setVisibility(View.GONE);
		}else {
			holder.tvNotUpload.setVisibility(View.VISIBLE);
		} 
	}
	
	
	
	// 控件初始化
	private void initItemView(ViewHolder holder,View convertView){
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
					holder.tvNotUpload = (TextView) convertView.findViewById(R.id.tvNotUpload);		
  }	 	 
	 
	
  // holder
	 class ViewHolder{
					TextView week,tvMusicName,weekAndDay,tvTime;
					TextView datetime,text,tvNotUpload;
	 }
}
