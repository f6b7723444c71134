/*
 * Binds a list of DiaryTypeModel entries to grid cells of item_memorial, sized in the constructor
 * so two cells fit across the screen. getView inflates a cell only when none is recycled, keeps
 * its looked-up views in a ViewHolder stored as the view tag, and then setItemData refills every
 * field from dataList at that position. The first picture of an entry is loaded asynchronously
 * through the shared ImageLoader. The URL is kept as the ImageView tag so that a late result for a
 * recycled cell is dropped. setDataList swaps the backing list and asks the grid to redraw.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.common.DateTimeUtil;
import com.belvirix.util.common.WidgetWhUtil;
import com.belvirix.view.emotion.Emotions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能：纪念网格的适配器！
 * 
 *
 */
public class MemorialAdapter extends BaseAdapter{


	private List<DiaryTypeModel> dataList= new ArrayList<DiaryTypeModel>();
	private Context context;
	private int itemWidth,itemHeight; // item的宽和高！
	private int iconWH;
	private RelativeLayout.LayoutParams itemParams; 
	private LinearLayout.LayoutParams imgParams;
	private WindowManager wm;
	private DisplayImageOptions displayOptions;
	
	public MemorialAdapter(Context context,List<DiaryTypeModel> dataList) {
		this.context=context;
		this.dataList = dataList;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Two columns share the screen width minus 48dp of spacing; for example, on a 1080px
		// screen where 48dp is 144px, this gives (1080 - 144) / 2 = 468px per cell.
		itemWidth = (wm.getDefaultDisplay().getWidth()-WidgetWhUtil.dip2px(context, 16*3))/2;
		// A cell is 1.3 times as tall as it is wide, so a 468px width gives 608px after the int
		// cast drops the fraction.
		itemHeight=(int) (itemWidth*1.3);
		// The icon square is 30% of the cell width less 12dp: with 468px and 12dp at 36px, that is
		// 140.4 - 36 = 104px.
		iconWH=(int) (itemWidth*0.3-WidgetWhUtil.dip2px(context, 12));
		// These params objects are built once and set on every inflated cell, so all cells share
		// the same size.
		itemParams=new RelativeLayout.LayoutParams(itemWidth, itemHeight);
		imgParams = new LinearLayout.LayoutParams(iconWH,iconWH);
		
		// 三级缓存加载！
		displayOptions= new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.uil_default) // 加载图片失败时显示
		.showImageForEmptyUri(R.drawable.uil_default) // url 为空时显示
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)		// 缩放模式!
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}
	
	
	public void setDataList(List<DiaryTypeModel> dataList){
		this.dataList = dataList;
		// Replacing the reference alone does not redraw; notifyDataSetChanged makes the grid call
		// getCount and getView again.
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	
	@Override
	public Object getItem(int position) {
		// Always returns null, so code that needs the model for a position has to read it from the
		// list given to this adapter.
		return null;
	}

	
	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they shift when entries are inserted or removed.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.item_memorial, null);
			holder= new ViewHolder();
			setItemView(holder, convertView,position);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled cells alike, so every field must be overwritten here,
		// including visibility and the picture.
		setItemData(holder,position);
		return convertView;
	}
	
	
	// 设置数据
	private void  setItemData(ViewHolder holder,int position){
		DiaryTypeModel dm=dataList.get(position);
		
		String itemType=dataList.get(position).getMemorialType();
		holder.tvTitle.setText(itemType);		
		
		String summary = dataList.get(position).getContent();
		holder.tvContent.setText(Emotions.convertNormalStringToSpannableString(context, summary,true));
		
		int resourceId=dataList.get(position).getLocalResourceId();
		holder.icon.setBackgroundResource(resourceId);
		
		String datetime=dm.getCreateOn();
		DateTimeUtil.parseDateString(datetime);
		holder.tvDatetime.setText(DateTimeUtil.parseDateString(datetime));
		
		boolean isUpload=dm.isUploaded();
		// The not-uploaded marker is set both ways so a recycled cell never keeps the previous
		// entry's marker.
		if (isUpload) {
			holder.tvNotUpload.setVisibility(View.GONE);
		}else {
			holder.tvNotUpload.setVisibility(View.VISIBLE);
		}
		
		// A recycled row drops the picture, and the load, of the entry it showed before.
		ImageLoader.getInstance().cancelDisplayTask(holder.ivImg);
		holder.ivImg.setImageDrawable(null);
		String strImgUrlList=null;
		// Local paths win over network URLs when both are set, so an entry still on the device is
		// shown from its file.
		if (dm.getStrImgLocalPathList()!=null) {
			strImgUrlList=dm.getStrImgLocalPathList();
		}else if(dm.getStrImgNetUrlLIst()!=null){
			strImgUrlList=dm.getStrImgNetUrlLIst();
		}
		
		if (strImgUrlList!=null) {
			// Only the first element of the split list is displayed; an empty list leaves img_Url
			// as "", which the loader treats as an empty URI and shows uil_default.
			List<String> imgList=ListStringUtil.String2List(strImgUrlList);
			String img_Url="";
			if (imgList.size()>0) {
				img_Url=localPathConvert(imgList.get(0));
			}

			 final String imgUrl=img_Url;
			 
			 // 用 tag 标记当前 item 对应的图片，防止复用时错位
			 holder.ivImg.setTag(imgUrl);
			 
			if (imgUrl!=null ) {
				try {
					// A URL starting with "~" is not passed to the loader, so that cell keeps the
					// cleared image.
					if (!imgUrl.startsWith("~")) {
						ImageLoader.getInstance().displayImage(imgUrl,holder.ivImg,displayOptions,new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								ImageView imageView=(ImageView)view;
								imageView.setBackgroundColor(Color.parseColor("#f5f4f9"));
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
								if (view!=null) {
									if (loadedImage!=null) {
										ImageView imageView=(ImageView)view;
										String imageUrlTag=(String) imageView.getTag();
										// If the cell was recycled for another entry meanwhile,
										// its tag now holds that entry's URL and this bitmap is
										// ignored.
										if (imageUrlTag.equals(imgUrl)) {
											imageView.setImageBitmap(loadedImage);
										}									
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});

					}
				} catch (UnsupportedOperationException e) {
					// Exceptions and OutOfMemoryError raised while starting the load are printed,
					// and the cell stays without a picture instead of crashing the list.
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	// 初始化控件
	private void setItemView(ViewHolder holder,View convertView,int position){
		holder.flParent=(LinearLayout) convertView.findViewById(R.id.item_info_grid);
		holder.ivImg=(ImageView) convertView.findViewById(R.id.img);
		holder.tvTitle=(TextView) convertView.findViewById(R.id.tvTiitle);
		holder.tvContent=(TextView) convertView.findViewById(R.id.tvBrief);
		holder.flParent.setLayoutParams(itemParams); // 设置宽高!
		holder.icon=(ImageView) convertView.findViewById(R.id.icon);
		holder.icon.setLayoutParams(imgParams);  // 设置宽高!
		holder.tvNotUpload = (TextView) convertView.findViewById(R.id.tvNotUpload);
		holder.tvDatetime=(TextView) convertView.findViewById(R.id.datetime);
	}
	
	
	// 文件路径转换!
	private String localPathConvert(String url) {
		if (url.startsWith("/storage/emulated/0/")) {
			String replaceMent = "file:///mnt/sdcard/";
			String toReplace = "/storage/emulated/0/";
			url = url.replace(toReplace, replaceMent);
		}
		return url;
	}
	
	
	
	/**
	 * Caches one cell's views so rebinding skips findViewById; it lives as the cell view's tag.
	 */
	class ViewHolder{
		LinearLayout flParent;
		ImageView ivImg;
		TextView tvTitle,tvContent,tvNotUpload;
		ImageView icon;
		TextView tvDatetime;
	}

}
