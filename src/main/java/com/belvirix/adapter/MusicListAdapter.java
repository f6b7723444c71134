/*
 * Lists local songs in item_local_music_list rows, each showing a SongModel's title and duration.
 * getView inflates a row and looks up its two text views only when none is recycled, keeping them
 * in a ViewHolder tag. initItemData then rewrites both on every call.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.model.SongModel;
import com.belvirix.util.common.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明： 本地乐曲列表的适配器！
 * 
 * item_local_music_list.xml 的适配器！
 * 
 * 注意： context设置为全局的！
 */
public class MusicListAdapter extends BaseAdapter{

	private List<SongModel> songList= new ArrayList<SongModel>();
	private Context context;
	
	public MusicListAdapter(Context context,List<SongModel> fileList) {
		this.context=context;
		this.songList = fileList;
	}
	
	// 设置数据源
	public void setDataList(List<SongModel> fileList){
		this.songList = fileList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return songList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	
	@Override
	public long getItemId(int position) {
	  // All rows report id 0.
	  return 0;
	}

	protected View inflate(int resource){
		return LayoutInflater.from(context).inflate(resource, null);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
			 ViewHolder holder;
			 
			 if (convertView==null) {
				convertView = inflate(R.layout.item_local_music_list);
				holder = new ViewHolder();
				initItemView(holder, convertView);
				convertView.setTag(holder);
			}else {
				// Recycled rows reuse the holder from the tag, so the lookups in initItemView
				// happen once per inflated row.
				holder =(ViewHolder) convertView.getTag();
			}
			
			initItemData(holder,position);
			
			return convertView;
	}
	
	
	
	// 设置数据
	private void initItemData(ViewHolder holder, int position) {
			String title = this.songList.get(position).getTitle();
			int duration = this.songList.get(position).getDuration();
			
			String strDuration="--:--";
			// Zero duration shows the placeholder. Otherwise the value is divided from
			// milliseconds down to whole seconds: 215000 becomes 215, and anything above 0 but
			// under 1000 becomes 0.
			if (duration==0) {
				strDuration="--:--";
			}else {
				strDuration = TimeUtil.seconds2MS(duration/1000);
			}
			
			holder.tvMusicTitle.setText(title);
			holder.tvMusicDuration.setText(strDuration);
	}
	
	
	
	// 控件初始化
	private void initItemView(ViewHolder holder,View convertView){
	 holder.tvMusicTitle=(TextView)convertView.findViewById(R.id.tvMusicTitle);
	 holder.tvMusicDuration=(TextView)convertView.findViewById(R.id.tvMusicDuration);
	}
	
	
	/**
	 * Holds the title and duration views of one row.
	 */
	class ViewHolder {
		 TextView tvMusicTitle,tvMusicDuration;
	}
	
}
