/*
 * Builds the screen for writing and publishing a forum post: a title, body text with inline
 * emoticons, a location line, picked photos and at most one record attachment such as a heart-rate
 * session, movement log, music item, memorial or diary entry. onCreate fills the popup's icon
 * arrays, builds the views, clears the shared ImageBoss photo selection and sets up the emoticon
 * panel. The popup grid starts the camera, the album or a list activity for a result, and
 * onActivityResult stores the returned model, sets attachmentType and inflates a matching summary
 * view. Pressing publish runs NewThreadAsyncTask, which builds a FetalTypeModel from the form
 * fields, the attachment and the JPEG-encoded photos, sends it through QuanziRequest.AddPost, and
 * closes the screen once the error handler reports success. A small state machine, driven by
 * global layout callbacks, switches the bottom area between the soft keyboard and the emoticon
 * pager.
 */
package com.belvirix.activity.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.record.DiaryListActivity;
import com.belvirix.activity.record.MemorialListActivity;
import com.belvirix.activity.record.MusicListActivity;
import com.belvirix.activity.record.NetDetectListActivity;
import com.belvirix.activity.record.NetMoveListActivity;
import com.belvirix.adapter.GridViewAdapter;
import com.belvirix.api.request.QuanziRequest;
import com.belvirix.api.response.NewPostResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.app.TXYApplication;
import com.belvirix.component.imagebrowser.ImagePagerActivity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.camerapicker.GridAdapter;
import com.belvirix.util.camerapicker.GridViewCallback;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.util.photopicker.Bimp;
import com.belvirix.util.photopicker.ImageBoss;
import com.belvirix.util.photopicker.PhotoPickerHandler;
import com.belvirix.view.NewPopupWindow;
import com.belvirix.view.emotion.CirclePageIndicator;
import com.belvirix.view.emotion.Emotions;
import com.belvirix.view.emotion.FaceAdapter;
import com.belvirix.view.emotion.FacePageAdeapter;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;
import com.baidu.location.LocationClient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NewThreadActivity extends TXYActivity implements OnClickListener, GridViewCallback, OnItemClickListener{
   
	/**
	 * attachmentType is compared with these codes in addAttachments; it takes its value from the
	 * returned model's categoryid, not from the popup grid position, so popup cell 2 (heart-rate
	 * record) maps to ITEM_DETECT = 1.
	 */
	private static final int  ITEM_THREAD=0;
	private static final int  ITEM_DETECT=1;
	private static final int  ITEM_MOVE=2;
	private static final int  ITEM_HR_MUSIC=3;
	private static final int  ITEM_PLACIFY=4;
	private static final int  ITEM_DIARY=5;
	private static final int  ITEM_MEMORIAL=6;
	private static final int  ITEM_ALBUM=7;

	private GridView m_gvGridView;  
	private LocationClient mLocationClient;
	private EditText etContent;
    private EditText edt_title;
    private View bottomview;
    private TextView tvTitle;
    private ImageView topBack;
    private TextView tvLocation;
    private ImageView topRight;
    private NewPopupWindow mPopWindow;
    private ProgressDialog progressDialog = null;
    private RelativeLayout rl_detect;
    private RelativeLayout rl_move;
    private RelativeLayout rl_music;
    private RelativeLayout rl_placify; 
    private RelativeLayout rl_imgtext;
    private RelativeLayout rl_attachment;
    private RelativeLayout rl_gridview;
    
   	//quanzi
   	private FetalTypeModel quanziModel;
    private String content;
    private String title;
   
    private boolean isAttachmentReady;
	private int attachmentType=0;//0表示没有；1表示记录，2表示运动记录,3表示音乐,4表示安抚,5表示日志,6表示纪念日,7表示亲子相机
   			
    private FetalTypeModel recordEntity;
    private DiaryTypeModel diaryEntity;
    
   //adapter
    private GridAdapter adapter;
    private GridView noScrollgridview;
	///表情
	private int[] oldLocation = new int[2];
	/**
	 * Screen y of ll_emotion, recorded on the first layout after a tap reveals the panel; later
	 * layouts compare against it to tell when the keyboard has gone down.
	 */
	private int HEIGHT_BOTTOM;
	/**
	 * Current emoticon-panel state, one of the five constants below; 0 means no tap has started
	 * the cycle yet.
	 */
	private int STATE = 0;
	private static final int GONE_INVISIBLE = 1;
	private static final int INVISIBLE_UP_SOFT = 2;
	private static final int UP_EMOTION = 3;
	private static final int SOFT_UP_DOWN = 4;
	private static final int DOWN_GONE = 5;
	/**
	 * Set to false just before an intended keyboard/emoticon swap, so that the next time the panel
	 * returns to HEIGHT_BOTTOM the layout is not taken as the keyboard being dismissed.
	 */
	private boolean isNeedHide = true;
	
	private List<String> mFaceMapKeys;
	private LinearLayout ll_emotion;
	private LinearLayout btnEmotion;
	private LinearLayout rl_emotions;
	private InputMethodManager mInputMethodManager;
	private EditText edtContent;

	private ViewPager mFaceViewPager;
	private ViewTreeObserver mViewObserver;

	private boolean isKeyboardShowing = false;
	private boolean isEmotionShowing = false;
	private int[] m_Icons;
	private int[]m_Names;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_thread);
		// The application owns the location client and is handed tvLocation in initView, so the
		// location result is written straight into this screen's text view.
		mLocationClient = ((TXYApplication) getApplication()).mLocationClient;
		((TXYApplication) getApplication()).InitLocation();
		// Must run before initView, which builds the popup grid adapter from m_Icons and m_Names;
		// run later, the adapter would get null arrays.
		initPopupViewDatas();
		initView();		
		initData();
	    initEvent();
	    ImageBoss.resetImgData();			//要是不清空,里面放的都是bitmap对象,资源浪费,所以进入程序时清空一下
	    // Comes after initView because the emoticon setup registers listeners on views that
	    // initView's layout already provides, including the same edt_content field.
	    initEmotionAll();
	}
	
	protected void onResume() {
		super.onResume();
		// Location updates run only while the screen is in front; onStop stops them.
		mLocationClient.start();
		// Refreshes the photo thumbnails, which change while the camera or album activity is in
		// front.
		adapter.update();	
	}
	
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();	
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static photo selection so the next screen that uses ImageBoss does not see
		// this post's images, then detaches this activity from the adapter's callback.
		ImageBoss.resetImgData();
		adapter.unRegisterAdapterCallback();
	}

	private void initView() {
		topBack=(ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
	    topRight=(ImageView) findViewById(R.id.top_right);
	    topRight.setBackgroundResource(R.drawable.btn_publish_selector);
		tvTitle=(TextView) findViewById(R.id.top_title);
		tvTitle.setText("发表帖子");
		tvLocation=(TextView) findViewById(R.id.tvLocation);
		((TXYApplication)getApplication()).tvLocationResult=tvLocation;
		etContent=(EditText) findViewById(R.id.edt_content);
		edt_title=(EditText)findViewById(R.id.edt_title);
		bottomview=findViewById(R.id.bottom_view);
	    View view=LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
		RelativeLayout popuplayout=(RelativeLayout)view.findViewById(R.id.popupLayout);
		m_gvGridView= (GridView) view.findViewById(R.id.popupLayout_gv);   
		// m_Icons and m_Names are parallel arrays, so popup cell i shows icon i with label i;
		// their order fixes the positions that onItemClick switches on.
		m_gvGridView.setAdapter(getGridViewAdapter(m_Icons,m_Names));
		m_gvGridView.setOnItemClickListener(this);
		mPopWindow = new NewPopupWindow(this,popuplayout,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setAnimationStyle(R.style.animation);	
		// showPopup dims the window to alpha 0.3; this listener sets it back to 1 however the
		// popup is closed.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        noScrollgridview.setAdapter(adapter);			
        // Lets the adapter call informDataChanged when the selected image list changes.
        adapter.registerAdapterCallback(this);		//注册回调接口
      	noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘(如果正在显示的话)
                imm.hideSoftInputFromWindow(NewThreadActivity.this.getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
				// The grid shows one cell per selected image plus a trailing add cell, so with 2
				// images the positions are 0 and 1 for photos and 2 for the add button; only the
				// add cell opens the popup.
				if (position == ImageBoss.selectedImgUrlList.size()) {		//点击添加按钮
					showPopup();		//显示添加图片的popupwindow
				}
			}
		});
	}	
    
    /**
	 * 打开图片查看器
	 * position
	 * urls
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// ImagePagerActivity reads the "image_urls" list and "image_index" start page from these
		// extras.
		Intent intent = new Intent(NewThreadActivity.this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	private void initPopupViewDatas(){
	    m_Icons=new int[8];
		m_Icons[0]=R.drawable.record_pop_camera;
		m_Icons[1]=R.drawable.record_pop_album;
		m_Icons[2]=R.drawable.record_pop_detect;
		m_Icons[3]=R.drawable.record_pop_move;
		m_Icons[4]=R.drawable.record_pop_music;
		m_Icons[5]=R.drawable.record_pop_placify;
		m_Icons[6]=R.drawable.record_pop_memorial;
		m_Icons[7]=R.drawable.record_pop_moment;
		
		m_Names=new int[8];
		m_Names[0]=R.string.popup_camera;
		m_Names[1]=R.string.popup_album;
		m_Names[2]=R.string.popup_hr_record;
		m_Names[3]=R.string.popup_move_record;
		m_Names[4]=R.string.fetalmusic;
		m_Names[5]=R.string.placify;
		m_Names[6]=R.string.memorial;
		m_Names[7]=R.string.moment;
	}
   
    /**
     * Inflates a summary view for the current attachmentType and adds it to rl_attachment, reading
     * values from recordEntity or diaryEntity; types with no branch here, such as 0, add nothing.
     */
    private void addAttachments(){
		 rl_attachment=(RelativeLayout) findViewById(R.id.rl_attachment);
		 LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 // These three types share one layout with an icon and a label; diary and album use fixed
		 // text and icons, while memorial takes both from diaryEntity.
		 if(attachmentType==ITEM_DIARY||attachmentType==ITEM_ALBUM||attachmentType==ITEM_MEMORIAL){
			 rl_imgtext=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.attach_thread_imgtext, null);
			 ImageView ivTypeIcon=(ImageView) rl_imgtext.findViewById(R.id.ivTypeIcon);
			 TextView tvTypeName=(TextView) rl_imgtext.findViewById(R.id.tvTypeName);
			 String typeName;
			 if(attachmentType==ITEM_DIARY){
				 typeName="时刻";
				 ivTypeIcon.setBackgroundResource(R.drawable.record_pop_moment);
			 }else if(attachmentType==ITEM_ALBUM){
				 typeName="亲子相机";
				 ivTypeIcon.setBackgroundResource(R.drawable.record_pop_camera);
			 }else{
				 typeName=diaryEntity.getMemorialType();
				 int resourceId=diaryEntity.getLocalResourceId();
				 ivTypeIcon.setBackgroundResource(resourceId);
			 }
			 tvTypeName.setText(typeName);
			 rl_imgtext.setLayoutParams(params);
			 rl_attachment.addView(rl_imgtext);
		 }else if(attachmentType==ITEM_DETECT){
			 rl_detect=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.attach_thread_detect, null);
			 TextView tvDuration=(TextView) rl_detect.findViewById(R.id.tvDetectDuration);
			 TextView tvHr=(TextView) rl_detect.findViewById(R.id.tvAverageHr);
			 // The record's duration is cast to int seconds and shown as minutes:seconds by
			 // TimeUtil.seconds2MS, next to the average heart rate.
			 int duration=(int) recordEntity.getDuration();
			 String strDura="记录时长: "+TimeUtil.seconds2MS(duration);
			 int averageHr=recordEntity.getAverageHr();
			 tvDuration.setText(strDura);
			 tvHr.setText("平均心率: "+String.valueOf(averageHr));
			 rl_detect.setLayoutParams(params);
			 rl_attachment.addView(rl_detect);
		 }else if(attachmentType==ITEM_MOVE){
			 rl_move=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.attach_thread_move, null);
			 TextView tvDuration=(TextView) rl_move.findViewById(R.id.tvDuration);
			 TextView tvMoveTimes=(TextView) rl_move.findViewById(R.id.tvMoveTimes);
			 TextView tvMax=(TextView) rl_move.findViewById(R.id.tvMax);
			 TextView tvMin=(TextView) rl_move.findViewById(R.id.tvMin);
			 
			 // Duration and both interval limits are treated as seconds and shown as
			 // hours:minutes, with the count of counted movements from getTruenumber.
			 int duration=(int) recordEntity.getDuration();
			 String strDura="时长: "+TimeUtil.seconds2HM(duration);
			 int moveTimes=recordEntity.getTruenumber();
			 String strMoveTimess="次数: "+String.valueOf(moveTimes);
			 int maxInterval=(int) recordEntity.getMaxinterval();
			 String strMax="最大间隔: "+TimeUtil.seconds2HM(maxInterval);
			 int minInterval=(int) recordEntity.getMininterval();
			 String strMin="最小间隔: "+TimeUtil.seconds2HM(minInterval);
			 tvDuration.setText(strDura);
			 tvMoveTimes.setText(strMoveTimess);
			 tvMax.setText(strMax);
			 tvMin.setText(strMin);
			 rl_move.setLayoutParams(params);
			 rl_attachment.addView(rl_move);
		 }else if(attachmentType==ITEM_HR_MUSIC){
			 rl_music=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.attach_thread_music, null);
			 rl_music.setLayoutParams(params);
			 rl_attachment.addView(rl_music);
		 }else if(attachmentType==ITEM_PLACIFY){
			 rl_placify=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.attach_thread_placify, null);
			 rl_placify.setLayoutParams(params);
			 rl_attachment.addView(rl_placify); 
		 } 
	}
   
    private void initData() {
    }
    
	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
	}

	//通知主界面更新
	public void informDataChanged() {
        adapter.notifyDataSetChanged();		
	}

	public void onClick(View v) {
		 // Both fields are trimmed before the switch, so whitespace-only text counts as empty in
		 // the publish check below.
		 content=etContent.getText().toString().trim();
		 title=edt_title.getText().toString().trim();
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			// Publishing is refused only when the body is empty and nothing is attached; a title
			// alone is not enough, while a photo or record result alone is, because
			// onActivityResult sets isAttachmentReady.
			if (TextUtils.isEmpty(content)&&!isAttachmentReady) {
				Toast.makeText(NewThreadActivity.this, "发表的所有内容是空的哦", Toast.LENGTH_SHORT).show();
            	return;
            }else{
            	new NewThreadAsyncTask().execute();
            }
            break;
		default:
			break;
		}
	}
	
	private class NewThreadAsyncTask extends AsyncTask<Void, Void, NewPostResponse>{
    	@Override
    	protected NewPostResponse doInBackground(Void... params) {
    		NewPostResponse mNewPostResponse=null;
    		buildModel();
    		mNewPostResponse=QuanziRequest.AddPost(quanziModel);
    		return mNewPostResponse;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		int netState=NetUtil.getNetworkState(NewThreadActivity.this);
			if(netState==NetUtil.NETWORN_NONE){
				Toast.makeText(NewThreadActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
				if(progressDialog!=null&&progressDialog.isShowing()){
					DialogUtil.dismiss(progressDialog);
				}
				// Cancelling here makes AsyncTask deliver onCancelled instead of onPostExecute, so
				// no dialog is shown and no result handling runs when there is no network.
				cancel(true);
				return;
			}else{
				progressDialog = DialogUtil.showDialogNoTitle(NewThreadActivity.this, "请稍候....");
			}
    	}
    	
    	@Override
    	protected void onPostExecute(NewPostResponse result) {
    		super.onPostExecute(result);
    		try {
    			// The dialog is dismissed before any result check so it closes on failure as well;
    			// a null response or a failed error check leaves the user on this screen.
    			DialogUtil.dismiss(progressDialog);
				if(result!=null){
					ApiError mApiError=result.getError();
					boolean succ = RequestErrorHandler.handleApiError(mApiError, NewThreadActivity.this);
					if(succ){		
						// Static flag that lets the forum list reload when the user returns to it.
						ForumActivity.isForumListChanged=true;
						Toast.makeText(NewThreadActivity.this, "发表帖子成功!", Toast.LENGTH_SHORT).show();
						finishActivity();
					}
				}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    }
	
	private void buildModel(){
		// userid comes from the TXYActivity base class; when it is 0 the method returns without
		// building, so AddPost gets whatever quanziModel held before, which is null if no model
		// was ever built.
		if (userid == 0) {
			return;
		}else{
			quanziModel = new FetalTypeModel();
			quanziModel.setCategoryid(attachmentType);
			// recordEntity wins when both entities are set; a diary or memorial result only
			// supplies the content id if no record result was stored.
			if(recordEntity!=null){
				quanziModel.setContentid(recordEntity.getContentid());
			}else if(diaryEntity!=null){
				quanziModel.setContentid(diaryEntity.getRecordId());
			}
			// The circle id is fixed at 1 for every post made from this screen.
			quanziModel.setCircleId(1);
			quanziModel.setContent(content);
			quanziModel.setTitle(title);
			quanziModel.setLocation(tvLocation.getText().toString().trim());
			quanziModel.setUser_id(userid);
			int listSize=ImageBoss.selectedImgUrlList.size();
			if(listSize>0){
				List<String> imgPathList=ImageBoss.selectedImgUrlList;
				List<byte[]> imageByteList=new ArrayList<>();
				for(String pathStr:imgPathList){
		            ByteArrayOutputStream baos=new ByteArrayOutputStream();
					try {
						// Each photo is loaded at reduced size and re-encoded as JPEG at quality
						// 100; an image whose decode or encode throws, including running out of
						// memory, is skipped, so the byte list can be shorter than the selection.
						Bitmap imgMap= Bimp.getCompressedBigBmp(this, pathStr);
						imgMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						imageByteList.add(baos.toByteArray());
						// The bitmap is recycled once its bytes are copied out, freeing its memory
						// before the next photo is loaded.
						imgMap.recycle();
						baos.flush();
						baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				quanziModel.setFileByteList(imageByteList);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the m_Icons/m_Names order set in initPopupViewDatas; each list activity
		// gets its own request code, 101 to 106.
		switch(position){
		case 0://相机
			// The ImageBoss static flags must be set before the picker opens, because
			// ImageBoss.handleResult reads them when the result comes back.
			ImageBoss.IS_NEED_CROP = false;
			ImageBoss.PHOTO_ACTION = ImageBoss.ACTION_CAMERA;
			PhotoPickerHandler.getInstance().initContext(this);
			PhotoPickerHandler.getInstance().openCamera();
			mPopWindow.dismiss();
			break;
		case 1://相册
			ImageBoss.IS_NEED_CROP = false;
			ImageBoss.PHOTO_ACTION = ImageBoss.ACTION_ALBUM;
			PhotoPickerHandler.getInstance().initContext(this);
			PhotoPickerHandler.getInstance().choosePhotoClick();//跳转相册
			mPopWindow.dismiss();
			break;
			
		case 2:            //记录列表  心率监护
			Intent detectListIntent=new Intent(this, NetDetectListActivity.class);
			startActivityForResult(detectListIntent, 101);
			mPopWindow.dismiss();
			break;
		case 3:
            //记录列表  运动列表
			Intent moveListIntent=new Intent(this, NetMoveListActivity.class);
			startActivityForResult(moveListIntent, 102);
			mPopWindow.dismiss();
			break;
		case 4: 
            //音乐列表  心率音乐
			Intent musicListIntent = new Intent(this, MusicListActivity.class);
			// The list screens receive the "isToShare" and "isFromPlacify" extras; the two music
			// cases differ only in isFromPlacify.
			musicListIntent.putExtra("isToShare", true);
			musicListIntent.putExtra("isFromPlacify", false);
			startActivityForResult(musicListIntent, 103);
			mPopWindow.dismiss();
			break;  
		case 5: 
            //音乐列表      安抚音乐
			Intent placifyListIntent = new Intent(this, MusicListActivity.class);
			placifyListIntent.putExtra("isToShare", true);
			placifyListIntent.putExtra("isFromPlacify", true);
			startActivityForResult(placifyListIntent, 104);
            mPopWindow.dismiss();
			break; 
		case 6: 
            //纪念日列表
			Intent memorialListIntent = new Intent(this, MemorialListActivity.class);
			memorialListIntent.putExtra("isToShare", true);
			memorialListIntent.putExtra("isFromPlacify", true);
			startActivityForResult(memorialListIntent, 105);
            mPopWindow.dismiss();
			break;   
		case 7: 
            //时刻列表
			Intent diaryListIntent = new Intent(this, DiaryListActivity.class);
			diaryListIntent.putExtra("isToShare", true);
			diaryListIntent.putExtra("isFromPlacify", true);
			startActivityForResult(diaryListIntent, 106);
            mPopWindow.dismiss();
			break; 
		default:
			break;
		}
	}
	
	private GridViewAdapter getGridViewAdapter(int[] a_icons,int[] a_names) 
	{
		return new GridViewAdapter(this, a_icons, a_names);
	}
	
	private void showPopup() {
		mPopWindow.showAtLocation(bottomview, Gravity.BOTTOM, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A photo result resets attachmentType to 0, so the post is sent with category 0 even
			// if a record was attached earlier.
			attachmentType=0;
			ImageBoss.handleResult(this, requestCode);
		} else if(resultCode == 101||resultCode == 102) {
			// Picking a record hides the photo grid, so a post carries either photos or a record
			// view on screen.
			noScrollgridview.setVisibility(View.GONE);
			// Record screens return the model under "recordEntity", while music, memorial and
			// diary screens use "recordModel".
			recordEntity=(FetalTypeModel) data.getExtras().getSerializable("recordEntity");
			attachmentType=recordEntity.getCategoryid();
			addAttachments();
		} else if(resultCode == 103||resultCode == 104){
			noScrollgridview.setVisibility(View.GONE);
			recordEntity=(FetalTypeModel) data.getExtras().getSerializable("recordModel");
			attachmentType=recordEntity.getCategoryid();
			addAttachments();
		} else if(resultCode == 105||resultCode == 106){
			noScrollgridview.setVisibility(View.GONE);
			diaryEntity=(DiaryTypeModel) data.getExtras().getSerializable("recordModel");
			attachmentType=diaryEntity.getCategoryid();
			addAttachments();
		}else{
			// Any other result, including a cancelled picker, clears the ready flag and leaves the
			// earlier entities and views in place.
			isAttachmentReady=false;
			return;
		}
		// Reached only from the four accepted branches, so a photo or record result makes the post
		// publishable even with an empty body.
		isAttachmentReady=true;
	}
	/*----------------------------------------------以下为发表表情---------------------------------------------------*/
	private void initEmotionAll(){
		initEmotion();			//设置表情数据
		initFaceView();			//初始化表情布局
		initFaceEvent();		//初始化表情面板事件
		initFacePage();			//配置表情的SimpleViewPager
	}

	private void initEmotionEvent() {
		edtContent.setOnTouchListener(mOnTouchListener);
		btnEmotion.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// From keyboard to emoticons: the keyboard is hidden, and the UP_EMOTION state
				// with isNeedHide false makes handleHeightChange show the pager once the panel
				// settles back at HEIGHT_BOTTOM. From emoticons to keyboard: the pager is hidden
				// and the keyboard shown. With neither showing, the button does nothing.
				if (isKeyboardShowing) {
					isNeedHide = false;
					isEmotionShowing = true;
					isKeyboardShowing = false;
					STATE = UP_EMOTION;
					hideInputMethod();
				} else {
					if (isEmotionShowing) {
						isNeedHide = false;
						STATE = INVISIBLE_UP_SOFT;
						rl_emotions.setVisibility(View.GONE);
						mInputMethodManager.showSoftInput(edtContent, 0);
						isKeyboardShowing = true;
						isEmotionShowing = false;
					}
				}
			}
		});
	}

	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				// First tap, with the panel gone: it becomes INVISIBLE so it still takes part in
				// layout, and HEIGHT_BOTTOM is reset so the next layout records its new position.
				if (ll_emotion.getVisibility() == View.GONE) {
					HEIGHT_BOTTOM = 0;
					ll_emotion.setVisibility(View.INVISIBLE);
					STATE = GONE_INVISIBLE;
					if (!isKeyboardShowing&&!isEmotionShowing) {
						isKeyboardShowing = true;
					}
				}
				// Tapping the text while the emoticon pager is open swaps it for the keyboard, the
				// same as the emoticon button does.
				if(isEmotionShowing){
					isNeedHide = false;
					STATE = INVISIBLE_UP_SOFT;
					rl_emotions.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(edtContent, 0);
					isKeyboardShowing = true;
					isEmotionShowing = false;
				}
				break;
		}
			// Returns false so the EditText still gets the touch and moves the cursor.
			return false;
		}	
	};
	
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			handleHeightChange();
		}
	};

	/**
	 * Runs on every layout pass of the window. Reaching HEIGHT_BOTTOM in INVISIBLE_UP_SOFT or
	 * UP_EMOTION means the keyboard has closed; when isNeedHide is false that close was an
	 * intended swap, so the pager is shown (UP_EMOTION only), the flag is reset and nothing else
	 * happens. When isNeedHide is true the state becomes SOFT_UP_DOWN, and the switch below hides
	 * the panel and ends in DOWN_GONE in the same call.
	 */
	private void handleHeightChange() {
		int[] newLocation = new int[2];
		ll_emotion.getLocationOnScreen(newLocation);
		if ((newLocation[1] == HEIGHT_BOTTOM)
				&& (STATE == INVISIBLE_UP_SOFT || STATE == UP_EMOTION)) {
			if (!isNeedHide) {
				if(STATE==UP_EMOTION){
					rl_emotions.setVisibility(View.VISIBLE);
				}
				isNeedHide = true;
				return;
			} else {
				STATE = SOFT_UP_DOWN;
			}
		}
		switch (STATE) {
		case GONE_INVISIBLE:
			// The first layout after the tap stores the panel's y as the resting position, so
			// later passes can spot the panel returning there.
			HEIGHT_BOTTOM = newLocation[1];     
			STATE = INVISIBLE_UP_SOFT;
			break;
		case INVISIBLE_UP_SOFT:
			// Once the position is stored, the invisible panel is shown; setting it VISIBLE only
			// when INVISIBLE keeps repeated layout passes from toggling it.
			if (ll_emotion.getVisibility() == View.INVISIBLE) {
				ll_emotion.setVisibility(View.VISIBLE);
			}
			break;
		case UP_EMOTION:
			break;
		case SOFT_UP_DOWN:
			ll_emotion.setVisibility(View.GONE);
			STATE = DOWN_GONE;
			break;
		}
	}


	public void hideInputMethod() {
		try {
			// getCurrentFocus can be null when no view has focus; the catch keeps that from ending
			// the caller.
			mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initEmotion() {
		// The keys are copied once into a list so an index from a grid cell can be mapped to a
		// face code; the click handler reads the image ids from the same map's values in matching
		// order.
		Set<String> keySet = Emotions.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
	}

	private void initFaceView() {
		// Uses the same edt_content view as etContent, so emoticons end up in the text that
		// publish reads.
		edtContent = (EditText) findViewById(R.id.edt_content);
		btnEmotion = (LinearLayout) findViewById(R.id.btnEmotion);
		ll_emotion = (LinearLayout) findViewById(R.id.m_table_menu);
		rl_emotions = (LinearLayout) findViewById(R.id.replay_emotion_layout);
		oldLocation[0] = 0;
		oldLocation[1] = 0;
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
	}

	private void initFaceEvent() {
		initEmotionEvent();
		mViewObserver = ll_emotion.getViewTreeObserver();
		mViewObserver.addOnGlobalLayoutListener(mLayoutListener);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Six pages are built, each a 7-column grid whose cells come from FaceAdapter for that
		// page index.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		// Restores the last selected page; mCurrentPage is also what the click handler uses to
		// turn a cell into a global face index.
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The pager starts hidden; only the UP_EMOTION path of handleHeightChange shows it.
		rl_emotions.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}
		});
	}
	
	private int mCurrentPage = 0;
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setGravity(Gravity.CENTER);
		
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Cell Emotions.NUM is the delete key. It removes a whole "[...]" token only when
				// the cursor is at the end, the text ends with ']' and holds a '['. For "hi[smile]"
				// with the cursor at 9, substring(8) is "]", so chars 2 to 9 go and "hi" is left.
				// Any other case removes one character, and at cursor 0 nothing happens.
				if (arg2 == Emotions.NUM) {
					int selection = edtContent.getSelectionStart();
					String text = edtContent.getText().toString();
					if (selection > 0) {
						String lastChar = text.substring(selection - 1);
						if ("]".equals(lastChar) && text.contains("[")) {
							int start = text.lastIndexOf("[");
							int end = selection;
							edtContent.getText().delete(start, end);
							return;
						}
						edtContent.getText().delete(selection - 1, selection);
					}
				}else{
					// Each page holds Emotions.NUM faces before the delete cell, so cell 3 on page
					// 1 gives count NUM + 3, which indexes both the map values and mFaceMapKeys.
					int count = mCurrentPage * Emotions.NUM + arg2;	//i代表第几个数组，arg2键值中的第几个
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), (Integer) Emotions.getInstance().getFaceMap().values().toArray()[count]);	//加载那张图片
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();	
						int rawWidth = bitmap.getWidth();
						// Every face is scaled to 40 by 40 pixels; a 80 by 60 source gives
						// widthScale 0.5 and heightScale about 0.667, so both sides are stretched
						// on their own to the target.
						int newHeight = 40;	//设置表情大小
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 创建表情变换后的文字Image
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(NewThreadActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the text from '[' through ']', so "[smile]" gets a
						// span from 0 to 7 and shows as the picture, while getText still returns
						// the code that is posted.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr
								.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The image path appends at the end of the text, while the fallback below
						// inserts at the cursor.
						edtContent.append(spannableString);
					} else {
						// If the resource cannot be decoded, the plain code is inserted at the
						// cursor and the cursor is moved past it; setText replaces the whole text,
						// so earlier image spans are lost from the displayed text.
						String ori = edtContent.getText().toString();
						int index = edtContent.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						edtContent.setText(stringBuilder.toString());
						edtContent.setSelection(index + mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE stops each face grid from scrolling inside its page, so
				// drags reach the pager; down and up still pass through, so cell clicks keep
				// working.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	
}
