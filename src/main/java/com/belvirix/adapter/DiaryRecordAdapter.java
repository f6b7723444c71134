/*
 * Binds diary records to rows that show pregnancy week and day, note text with emoticons, an
 * upload marker and up to three thumbnails. The constructor fixes the mode. In list mode a row tap
 * opens the record's detail screen; in share mode it returns the record to the calling activity
 * with result 106 and finishes it. Each getView refills the row and rebinds its click listener, so
 * a recycled row always acts on its current position. Thumbnails come from the network URL list if
 * it is present, else from the local path list, and a grid tap opens the full list in
 * ImagePagerActivity at the tapped index.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.activity.info.NewThreadActivity;
import com.belvirix.activity.record.ImgTextRecordDetailActivity;
import com.belvirix.app.TXYActivity;
import com.belvirix.component.imagebrowser.ImagePagerActivity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.UILPathUtil;
import com.belvirix.view.emotion.Emotions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于日记的adapter
 */
public class DiaryRecordAdapter extends BaseAdapter {
	private List<DiaryTypeModel> recordList = new ArrayList<DiaryTypeModel>();
    /**
     * Held as TXYActivity because rows start activities and set results on it; the constructor
     * cast throws ClassCastException for any other Context.
     */
    private TXYActivity context;
    /**
     * Shared by all thumbnails: the default drawable stands in for failed loads and empty URIs,
     * RGB_565 halves bitmap memory against ARGB_8888, and images are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    /** true: 用于记录发布日承,false: 正常列表展示界面*/		
	private boolean isToShare; 

	private Typeface ffHuaKangGirl;
	private Typeface ffSquareBoldRound;

	public DiaryRecordAdapter(Context context,
			List<DiaryTypeModel> list, boolean isToShare) {
		this.context = (TXYActivity) context;
		this.recordList = list;
		this.isToShare = isToShare;
		ffHuaKangGirl = Typeface.createFromAsset(context.getAssets(),"huakang_girl.ttf");
		ffSquareBoldRound = Typeface.createFromAsset(context.getAssets(),"square_round_simple.ttf");
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.uil_default).showImageForEmptyUri(R.drawable.uil_default).
				bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public void setDataList(List<DiaryTypeModel> list) {
		this.recordList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view keeps its holder in the plain tag, so every row uses the same layout.
		if (convertView == null) {
			convertView = inflate(R.layout.item_record_multiple_img); 
			holder = new ViewHolder();
			initItemView(holder, convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		initItemData(holder, position);
		// The listener is rebuilt on each bind because it captures position; a recycled view would
		// otherwise open the record of the row it last showed.
		initItemEvent(holder, position);
		return convertView;
	}

	private void initItemEvent(ViewHolder holder, final int position) {
		holder.ll_item_record_muiltiple.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The record is looked up at click time, so it comes from whatever list
				// setDataList last set.
				bundle.putSerializable("recordModel", recordList.get(position));
				intent.putExtras(bundle);
				intent.putExtra("fromType", 1); // 图文
				if(!isToShare) { // 进入记录展示详情
					intent.setClass(context, ImgTextRecordDetailActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
				} else { // 分享发表关联
					intent.setClass(context, NewThreadActivity.class);
					// In share mode the record goes back to the caller as an activity result, and
					// the caller is finished rather than a new screen started.
					context.setResult(106, intent); // 106为分享到日志的文件
					context.finish(); 
					context.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity); 
				}
			}});
	}

	/** item数据填充 */
	private void initItemData(ViewHolder holder, int position) {
		DiaryTypeModel model = recordList.get(position);

		String content = model.getContent();
		String datetime = model.getCreateOn();
		boolean isUpload = model.isUploaded();

		holder.tvDateTime.setText(datetime);

		// With no note, the divider is hidden along with the text.
		if (content == null || content.equals("")) {
			holder.tvContent.setVisibility(View.GONE);
			holder.viewLine.setVisibility(View.GONE);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.viewLine.setVisibility(View.VISIBLE);
			holder.tvContent.setText(Emotions.convertNormalStringToSpannableString(context, content, true));
		}

		holder.tvDateTime.setText(datetime);
		holder.tvDayPlus.setText("+" + String.valueOf(model.getDayPlus()) + "天"); // 天
		holder.tvWeek.setText(model.getWeek() + "周"); // 周

		if (isUpload) {
			holder.tvNotUpload.setVisibility(View.GONE);
		} else {
			holder.tvNotUpload.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 显示图片 
		 * diaryRecord有两個url，一個是本地圖片url，一個是網路圖片url
		 * 優先顯示網路圖片
		 */
		String strImgUrlList = null;
		// A non-empty network URL list takes precedence, and local paths are used only when it is
		// null or empty.
		if (model.getStrImgNetUrlLIst() != null  && !"".equals(model.getStrImgNetUrlLIst())) { // 网络圖片
			strImgUrlList = model.getStrImgNetUrlLIst();
		} else if (model.getStrImgLocalPathList() != null  && !"".equals(model.getStrImgLocalPathList())) { // 本地圖片
			strImgUrlList = model.getStrImgLocalPathList();
		}

		if (strImgUrlList != null) {
			// ListStringUtil.String2List splits the stored string into separate image entries.
			final List<String> imgList = ListStringUtil.String2List(strImgUrlList);
			if (imgList.size() > 0) {
				holder.gridView.setVisibility(View.VISIBLE);				
				// A new GridAdapter is made on each bind, so a recycled row never shows the
				// previous record's images.
				GridAdapter gAdapter = new GridAdapter(imgList);
				holder.gridView.setAdapter(gAdapter);
				holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						ArrayList<String> photoList = new ArrayList<String>();
						// The browser gets every image, not only the three shown, with each entry
						// passed through UILPathUtil.localPathConvert.
						for(int i=0;i<imgList.size();i++) {
							photoList.add(UILPathUtil.localPathConvert(imgList.get(i)));
						}
						imageBrower(position, photoList);
					}});
			}
		} else {
			// The grid is hidden only when neither the network nor the local list is set.
			holder.gridView.setVisibility(View.GONE);
		}
	}

	private void initItemView(ViewHolder holder, View convertView, int position) {
		holder.ll_item_record_muiltiple = (LinearLayout) convertView.findViewById(R.id.ll_item_record_muiltiple);
		holder.tvContent = (TextView) convertView.findViewById(R.id.text);
		holder.tvContent.setTypeface(ffHuaKangGirl);
		holder.tvDateTime = (TextView) convertView.findViewById(R.id.datetime);
		holder.tvWeek = (TextView) convertView.findViewById(R.id.week);
		holder.tvWeek.setTypeface(ffSquareBoldRound);
		holder.tvDayPlus = (TextView) convertView.findViewById(R.id.weekAndDay);
		holder.tvDayPlus.setTypeface(ffHuaKangGirl);
		holder.viewLine = convertView.findViewById(R.id.line);
		holder.tvNotUpload = (TextView) convertView.findViewById(R.id.tvNotUpload);
		holder.gridView = (GridView) convertView.findViewById(R.id.noScrollgridview);
	}

	class ViewHolder {
		TextView tvContent; // 文字
		TextView tvDateTime; // 时间
		View viewLine; // 分割线
		TextView tvWeek; // 孕周
		TextView tvDayPlus; // 孕天
		TextView tvNotUpload; // 未上传
		GridView gridView; // grid
		LinearLayout ll_item_record_muiltiple;
	}

	/**
	 * 單個圖片的gridadapter
	 */
	class GridAdapter extends BaseAdapter {
		private List<String> imgList; // 圖片url列表

		public GridAdapter(List<String> imgList) {
			this.imgList = imgList;
		}

		@Override
		public int getCount() {
			// At most three thumbnails are shown; a list of 5 URLs gives a count of 3.
			if (imgList.size() <= 3) {
				return imgList.size();
			} else {
				return 3;
			}
		}

		@Override
		public Object getItem(int position) {
			return imgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			/** 这里由于是GridView，所以考虑到GridView的位置顺序，直接采用position作为标识没有任何效果，进行特别处理 */
			final String imageUrl =  imgList.get(position); 

			GridItemHolder holder;
			if (convertView == null) {
				convertView = inflate(R.layout.item_thread_grid_imge);
				holder = new GridItemHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_thread_grid_image);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}
			// The view is tagged with its URL so the load callback can tell whether the view has
			// since been reused for another image.
			holder.image.setTag(imageUrl);

			
			// 设定正确的图片
			try {
				ImageLoader.getInstance().displayImage(UILPathUtil.localPathConvert(imageUrl), holder.image, options, new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(view != null && loadedImage != null) {
							ImageView imageView = (ImageView) view;
							String imageUrlTag = (String) imageView.getTag();
							// The bitmap is set only when the view's tag still equals the URL this
							// load was started for; a stale result on a reused view is ignored.
							if (imageUrlTag.equals(imageUrl)) {
								imageView.setImageBitmap(loadedImage);
							}
						}						
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}});
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class GridItemHolder {
			ImageView image;
		}
	}

	/**
	 * The URL list and the start index go to ImagePagerActivity under "image_urls" and
	 * "image_index".
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	
}
