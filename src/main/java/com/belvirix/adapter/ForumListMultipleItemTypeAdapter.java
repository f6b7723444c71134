/*
 * Binds forum posts to list rows and picks one of eight row layouts from each post's record
 * category id, which also serves as the view type. For a new row, getView inflates the layout and
 * fills a ViewHolder with the layout's own views and then the shared header and footer views. It
 * stores the holder as the view's tag. On every call it binds the shared post data through
 * initCommonData and then the category's own data. Categories 0, 5, 6 and 7 share the multi-image
 * layout, 1, 3 and 4 use two-field layouts, and 2 uses the four-field layout.
 */
package com.belvirix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.entity.Attachment;
import com.belvirix.entity.ForumEntity;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.view.RoundImageView;
import com.belvirix.view.emotion.Emotions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ForumListMultipleItemTypeAdapter extends BaseAdapter {
	private  Context context;
	/**
	 * Replaced by the constructor argument, so the adapter works on the caller's list; setDataList
	 * later copies new items into that same list.
	 */
	private  List<ForumEntity> list = new ArrayList<ForumEntity>();
	/**
	 * Used by all three thumbnail loads: the default drawable on failure or an empty URL, RGB_565
	 * bitmaps, exact scaling, and caching in memory and on disk. The avatar load does not use
	 * these options.
	 */
	private DisplayImageOptions displayOptions;
	

	/**
	 * These values match a post's record category id, and getItemViewType returns that id
	 * unchanged, so each must stay in the range 0 to ITEM_TYPE_NUMBER - 1.
	 */
	private static final int ITEM_THREAD = 0;//普通帖子
	private static final int ITEM_DETECT = 1;//胎心检测记录
	
	private static final int ITEM_MOVE = 2;//胎动记录
	private static final int ITEM_HR_MUSIC = 3;//胎教音乐
	private static final int ITEM_PLACIFY = 4;//安抚音乐 
	
	private static final int ITEM_DIARY = 5;//孕期日记
	private static final int ITEM_MEMORIAL = 6;//纪念日记
	private static final int ITEM_ALBUM = 7;//相册
    
	/**
	 * The list view sizes its recycle pools from this count and indexes them by view type, so it
	 * must be one more than the largest category constant.
	 */
	private static  final int ITEM_TYPE_NUMBER = 8; //列表项类型数目

	public ForumListMultipleItemTypeAdapter(Context context,List<ForumEntity> list) {
		
		this.context = context;
		this.list   = list;
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.uil_default)
		.showImageForEmptyUri(R.drawable.uil_default)
	    .bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();

	}


	/**
	 * Replaces the contents in place rather than swapping the reference. The list already held
	 * is not cleared, since that would empty it before it is copied.
	 */
	public void setDataList(List<ForumEntity> list) {
		if (list != this.list) {
			this.list.clear();
			this.list.addAll(list);
		}
		// Called even when the same list is passed back, so changes made to it in place are
		// redrawn.
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids carry no meaning here.
		return 0;
	}

	/**
	 * Inflates without a parent, so the layout_ attributes on the row layout's root are not
	 * applied.
	 */
	protected View inflate(int resource) {
		return LayoutInflater.from(context).inflate(resource, null);
	}

	/**
	 * 覆写，确定显示哪种项类型
	 * 
	 */
	@Override
	public int getItemViewType(int position) {
		
		// Because the view type is the category, a recycled convertView passed to getView was
		// always inflated for the same category, and its holder has the fields that category's
		// binder expects.
		ForumEntity itemEntity = list.get(position);
		 
		 int  categoryid = itemEntity.getPost().getRecord_category_id();
		
		return categoryid;		
	}

	/**
	 * 覆写，确定项类型数目
	 * 
	 */
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_NUMBER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ForumEntity entity = list.get(position);
		
		 int  categoryid = entity.getPost().getRecord_category_id();
		 
		 ViewHolder holder;
	        // The holder is built only for new row views, so the findViewById lookups run once per
	        // row view rather than once per bind.
	        if (convertView == null) {
	        	
	            holder = new ViewHolder();
	            
	            /* 根据获取的项类型,加载相应的项资源  */
	        switch (categoryid) {		
			case ITEM_THREAD:
				
				convertView = inflate(R.layout.item_quanzi_multiple_img);
				initMultipleImgItemView(holder, convertView);
				
				break;
				
			case    ITEM_DETECT: 
				
				convertView = inflate(R.layout.item_quanzi_detect);
				init2DataItemView( holder,convertView);
				
				break;
				
			case      ITEM_MOVE:
				
				convertView = inflate(R.layout.item_quanzi_move);
				init4DataItemView( holder,convertView);
				
				break;
				
			case     ITEM_HR_MUSIC:
				
				convertView = inflate(R.layout.item_quanzi_music);
				init2DataItemView( holder,convertView);
				
				break;
				
			case ITEM_PLACIFY:
				
				convertView = inflate(R.layout.item_quanzi_placify);		
				init2DataItemView( holder,convertView);
				
				break;	
			
			case ITEM_DIARY:
				
				convertView = inflate(R.layout.item_quanzi_multiple_img);
				initMultipleImgItemView(holder, convertView);
				
				break;	
			case   ITEM_MEMORIAL:
				
				convertView = inflate(R.layout.item_quanzi_multiple_img);
				initMultipleImgItemView(holder, convertView);
				
				break;	
                 
			case  ITEM_ALBUM:
				convertView = inflate(R.layout.item_quanzi_multiple_img);
				initMultipleImgItemView(holder, convertView);
	             break;
			}	
	        
			/* 加载相应的项资源时 也加载公共部分  */
	        	initItemCommenView(holder,convertView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        
	        // An exception during binding is printed and the row is still returned, possibly
	        // showing fields left over from the item it last displayed.
	        try {
	        	
	        	 initCommonData(holder,position, entity); 	 
	        	 
	        	 // This dispatch mirrors the inflate switch above. A binder may only use views its
	        	 // case initialized; for example, initMoveItemData needs tv3 and tv4, which only
	        	 // init4DataItemView sets.
	        	 switch (categoryid) {		
					case ITEM_THREAD:
						
						 initMultipleImgItemData(holder,position, entity);
						
						break;
						
					case    ITEM_DETECT:
						
						 initDetectItemData(holder,position, entity);
						
						break;
						
					case      ITEM_MOVE:
						
						 initMoveItemData(holder,position, entity);
						
						break;
						
					case     ITEM_HR_MUSIC:
						
						 initMusicItemData(holder,position, entity);
						
						break;
						
					case ITEM_PLACIFY:
						
						 initPlacifyItemData(holder,position, entity);
						break;	
					
					case ITEM_DIARY:
						
						 initMultipleImgItemData(holder,position, entity);
						
						break;	
					case   ITEM_MEMORIAL:
						
						 initMultipleImgItemData(holder,position, entity);
						
						break;	
					case  ITEM_ALBUM:
						 initMultipleImgItemData(holder,position, entity);
			             break;
					}	
	            				
	        } catch (Exception e) {
	       	e.printStackTrace();
	        }
	      
		return convertView;
	}

	
	// 胎心监测项
	private void initDetectItemData(ViewHolder holder,
			int position, ForumEntity entity) {	
			
		// The duration is truncated to whole seconds before TimeUtil.seconds2MS formats it, and
		// the average heart rate is shown as a plain integer.
		int detectDuration = (int) entity.getRecord().getDuration();
		int averageBpm =  entity.getRecord().getAverageHr();
		
		String strDura = "记录时长: "
				+ TimeUtil.seconds2MS(detectDuration);
		holder.tv1.setText(strDura);
		holder.tv2.setText("平均心率: " + String.valueOf(averageBpm));
		
	
	}
	
	
	
	// 胎教音乐项
	private void initMusicItemData(ViewHolder holder,
			int position, ForumEntity entity) {
	
		
		int gestationalweek =  entity.getRecord().getGestationalweeks();
		int gestationalday =  entity.getRecord().getGestationalday();	
		String  music =  entity.getRecord().getMusicname();
		
		// Shows the gestational age as weeks plus days; week 20 and day 3 give "20周+3天  胎心音乐".
		holder.tv1.setText(String
				.valueOf(gestationalweek)
				+ "周+"
				+ String.valueOf(gestationalday)
				+ "天  胎心音乐");
		holder.tv2.setText(music);
	
	}
	
	
	// 胎动项
	private void initMoveItemData(ViewHolder holder,
			int position, ForumEntity entity) {
		
		// All three times are cast to int seconds and formatted by TimeUtil.seconds2HM. tv1 and
		// tv3 hold the duration and the count, and tv2 and tv4 hold the maximum and minimum
		// intervals.
		int duration = (int) entity.getRecord().getDuration();
		int minInterval =  (int) entity.getRecord().getMininterval();
		int maxInterval =  (int) entity.getRecord().getMaxinterval();
		int moves =  entity.getRecord().getTruenumber();
		
		String strDura = "时长: " + TimeUtil.seconds2HM(duration);
		String strMoveTimess = "次数: " + String.valueOf(moves);
		String strMax = "最大间隔: " + TimeUtil.seconds2HM(maxInterval);
		String strMin = "最小间隔: " + TimeUtil.seconds2HM(minInterval);

		holder.tv1.setText(strDura);
		holder.tv2.setText(strMax);
		holder.tv3.setText(strMoveTimess);
		holder.tv4.setText(strMin);
		
	
	}
	
	
	// 安抚音乐项
	private void initPlacifyItemData(ViewHolder holder,
			int position, ForumEntity entity) {
		
		int gestationalweek =  entity.getRecord().getGestationalweeks();
		int gestationalday =  entity.getRecord().getGestationalday();	
		String  music =  entity.getRecord().getMusicname();

		// Same weeks-plus-days format as the music row, with a different label after the day
		// count.
		holder.tv1.setText(String
				.valueOf(gestationalweek)
				+ "周+"
				+ String.valueOf(gestationalday)
				+ "天" + "  " +  "安抚音乐");
		holder.tv2.setText(music);
	}
	
	// 多图项
	private void initMultipleImgItemData(ViewHolder holder,
			int position, ForumEntity entity) {
		
		// Starts empty, so a category outside the four handled below shows no thumbnails.
		List<Attachment>  attachmentList = new ArrayList<Attachment>();
		
		 int  categoryid = entity.getPost().getRecord_category_id();
		 
		 // Plain threads take attachments from the entity itself, while diary, memorial and album
		 // posts take them from the attached diary.
		 if(categoryid == ITEM_THREAD ){
			 attachmentList = entity.getAttachmentList();
		 }
		 else  if(categoryid == ITEM_DIARY || categoryid ==  ITEM_MEMORIAL || categoryid == ITEM_ALBUM ){
			 attachmentList = entity.getPostDiary().getDiaryAttaList();
		 }
	
		// Only the URLs are kept; the code below shows at most the first three and ignores the
		// rest.
		List<String> imgList = new ArrayList<String>();
		
		for(int i = 0; i < attachmentList.size();i++){		
		 imgList.add(attachmentList.get(i).getA_FileUrl());
		
		}
		   
		// With no images, the whole strip and its divider are hidden, so a recycled row does not
		// keep thumbnails from its previous item.
		if(imgList.size() > 0 ){
		    holder.ll_multiImg.setVisibility(View.VISIBLE);
			holder.vLine2.setVisibility(View.VISIBLE);
		    holder.img1.setVisibility(View.VISIBLE);
			  final String imgUrl = imgList
						.get(0);
				try {
					// The tag holds the URL this ImageView should show now. The completion
					// callback compares it with the URL it loaded, so if the row is recycled
					// before the load ends, the stale bitmap is dropped.
					holder.img1.setTag(imgUrl);
					ImageLoader.getInstance().displayImage(imgUrl, holder.img1, displayOptions, new ImageLoadingListener() {
						// Clears the previous item's thumbnail while the new one loads.
						@Override
							public void onLoadingStarted(String imageUri, View view) {
							   ((ImageView) view).setImageDrawable(null);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					      if (view != null && loadedImage != null) {
					    	  ImageView imageView = (ImageView) view;
					    	  String imageUrlTag = (String) imageView.getTag();			   
					    	  if(imageUrlTag.equals(imgUrl)){
							     imageView.setImageBitmap(loadedImage);
					    	  }
					      }
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					 e.printStackTrace();
				}	
		}
		else{
			holder.img1.setVisibility(View.GONE);
			holder.vLine2.setVisibility(View.GONE);
			holder.ll_multiImg.setVisibility(View.GONE);
		}

		// The second and third thumbnails follow the same tag-guarded pattern, and each is hidden
		// when the list has fewer images than its slot.
		if(imgList.size() > 1 ){
		    holder.img2.setVisibility(View.VISIBLE);
			  final String imgUrl = imgList
						.get(1);
				try {
					holder.img2.setTag(imgUrl);
					ImageLoader.getInstance().displayImage(imgUrl, holder.img2, displayOptions, new ImageLoadingListener() {
						@Override
							public void onLoadingStarted(String imageUri, View view) {
							   ((ImageView) view).setImageDrawable(null);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					      if (view != null && loadedImage != null) {
					    	  ImageView imageView = (ImageView) view;
					    	  String imageUrlTag = (String) imageView.getTag();			   
					    	  if(imageUrlTag.equals(imgUrl)){
							     imageView.setImageBitmap(loadedImage);
					    	  }
					      }
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					 e.printStackTrace();
				}
		}
		else{
			holder.img2.setVisibility(View.GONE);
		}	
		
		 
		if(imgList.size() > 2 ){
		    holder.img3.setVisibility(View.VISIBLE);
			  final String imgUrl = imgList
						.get(2);
				try {
					holder.img3.setTag(imgUrl);
					ImageLoader.getInstance().displayImage(imgUrl, holder.img3, displayOptions, new ImageLoadingListener() {
						@Override
							public void onLoadingStarted(String imageUri, View view) {
							   ((ImageView) view).setImageDrawable(null);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					      if (view != null && loadedImage != null) {
					    	  ImageView imageView = (ImageView) view;
					    	  String imageUrlTag = (String) imageView.getTag();			   
					    	  if(imageUrlTag.equals(imgUrl)){
							     imageView.setImageBitmap(loadedImage);
					    	  }
					      }
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e) {
					 e.printStackTrace();
				}
		}
		else{
			holder.img3.setVisibility(View.GONE);
		}	
		
	}
	
	// 通用数据项赋值
	private void initCommonData(ViewHolder holder,int position,
			ForumEntity entity) {
	
		String headUrl = entity.getPost().getHeadUrl();
		String username = entity.getPost().getUserNickName();
		String datePublished = entity.getPost().getCreateon();
		// The creation time is read as "YYYY-MM-DD hh:mm:ss": the text before the first space
		// gives "YYYY-MM" from characters 0 to 6 and "DD" from characters 8 and 9. A shorter
		// string throws, and getView catches the exception.
		String dateYM = datePublished.split(" ")[0].substring(0, 7);
		String dateDay = datePublished.split(" ")[0].substring(8, 10);

		String  contentBrief =  entity.getPost().getContent();
		
		int isTop = entity.getPost().getIstop();
		int priasenum = entity.getPost().getPraise();
		int comments = entity.getPost().getComment();
		
     	try {
			// The avatar uses the loader's default options and has no tag check.
			ImageLoader.getInstance().displayImage(headUrl, holder.ivPhoto);		
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			 e.printStackTrace();
		}
		
      // A pinned post (isTop not zero) swaps the day badge for the pinned background and the text
      // "顶"; otherwise the badge shows the day of the month.
      if (isTop == 0) {

				holder.rlBgTop.setBackgroundResource(R.drawable.date);
				holder.tvPublishDay.setText(dateDay);
			} else {
				holder.rlBgTop.setBackgroundResource(R.drawable.top);
				holder.tvPublishDay.setText("顶");
			}

			holder.tvUserName.setText(username);
			holder.tvPublishYM.setText(dateYM);
		
		// Null or empty content hides the title and its divider. Otherwise Emotions converts the
		// emotion codes in the text to a spannable before it is shown.
		if(contentBrief != null && !contentBrief.equals("")){
			 holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(Emotions.convertNormalStringToSpannableString(context, contentBrief,true));
			holder.vLine1.setVisibility(View.VISIBLE);
		}
		else{
			 holder.tvTitle.setVisibility(View.GONE);
			holder.vLine1.setVisibility(View.GONE);
		}
		

		holder.tvPrised.setText(String.valueOf(priasenum));
		holder.tvComments.setText(String.valueOf(comments));

	}
	
	/**
	 * Used by the two-field layouts (detection, music and soothing music), which expose only tv1
	 * and tv2.
	 */
	private void init2DataItemView(ViewHolder holder,View convertView) {
		holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
		holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
	}
	
	private void init4DataItemView(ViewHolder holder,View convertView) {
		holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
		holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
		holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
		holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
	}
	
	/**
	 * Besides the three thumbnails, looks up the strip container (id item_type) and divider line2
	 * so the binder can hide them together.
	 */
	private void initMultipleImgItemView(ViewHolder holder,View convertView) {
		holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
		holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
		holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
		
		holder.ll_multiImg =  (LinearLayout) convertView
				.findViewById(R.id.item_type);
		holder.vLine2 = convertView
				.findViewById(R.id.line2);
	}

	/* 公用的 项*/	
	private void initItemCommenView(ViewHolder holder,View convertView) {
		holder.ivPhoto = (RoundImageView) convertView
				.findViewById(R.id.photo);

		holder.tvUserName = (TextView) convertView
				.findViewById(R.id.tvUserName);

		holder.tvPublishYM = (TextView) convertView.
				findViewById(R.id.tvPublishYM);
		holder.tvPublishDay = (TextView) convertView
				.findViewById(R.id.tvPublishDay);

		holder.tvTitle = (TextView) convertView
				.findViewById(R.id.tvTitle);

		holder.tvPrised = (TextView) convertView
				.findViewById(R.id.tvPrised);
		holder.tvComments = (TextView) convertView
				.findViewById(R.id.tvComments);
		
		holder.rlBgTop = (RelativeLayout) convertView
				.findViewById(R.id.rl_icon);
		
		holder.vLine1 = convertView
				.findViewById(R.id.line1);
	}
	
	
	
	/**
	 * Holds fields for every layout; those not present in a row's layout stay null, so only the
	 * binder for that row's category may use them.
	 */
	class ViewHolder {
     	private RoundImageView ivPhoto;
		private TextView tv1, tv2, tv3, tv4;
		private ImageView img1, img2, img3;
		private TextView tvUserName;
		private TextView tvPublishDay;
		private TextView tvTitle;
		private TextView tvPrised;
		private TextView tvComments;
		private RelativeLayout rlBgTop;
		private LinearLayout ll_multiImg;
		private TextView tvPublishYM;
		private View vLine1,vLine2;
	}
}
