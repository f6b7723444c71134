/*
 * Finds the current user's records that are not yet uploaded and starts one UploadTask per record,
 * turning their results into running counts for one OnTaskUpdateListener. uploadOfflines resets
 * the lists and counters, then queries the database on a new thread. That thread posts
 * MSG_QUERY_FINISH or MSG_QUERY_ERROR to handler, which runs on the thread that built the manager.
 * executeUpload then reports the total, or that nothing is pending, and executes one task per
 * fetal record and one per diary record. OnUploadTaskListener increments the shared success and
 * failure counters and forwards the new counts.
 */
package com.belvirix.service.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvirix.model.DiaryTypeModel;
import com.belvirix.model.FetalTypeModel;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

import java.util.ArrayList;
import java.util.List;

public class UploadTaskManager {
	private Context context;
	private List<FetalTypeModel> fetalTypeList = new ArrayList<FetalTypeModel>();
	private List<DiaryTypeModel> imgTypeList = new ArrayList<DiaryTypeModel>();
	/**
	 * Stays 0 when the preference config did not load, so the queries then look for user 0.
	 */
	private int userid;
	private int fetalRecordCount;
	private int imgRecordCount;
	
	private OnTaskUpdateListener mListener;
	private OnUploadTaskListener mTaskListener;
	private SmkConfig mConfig;
	public static final int TASK_TYPE_FETAL = 1;
	public static final int TASK_TYPE_IMG = 2;
	
	/**
	 * Reset at the start of each run and changed only inside the synchronized listener methods.
	 */
	private int TaskSucCount = 0;
	private int TaskFailCount = 0;
	
	public static final int MSG_QUERY_FINISH = 16;
	public static final int MSG_QUERY_ERROR = 17;
	public static final int MSG_ALL_TASK_START = 18;
	public static final int MSG_TASK_PROGRESS = 19;
	public static final int MSG_TASK_SUCCEED = 20;
	public static final int MSG_TASK_FAILED = 21;
	public static final int MSG_ALL_TASK_STOP = 22;
	public static final String TAG = "UploadTaskManager";

	/**
	 * 读取当前用户id
	 * @param context
	 */
	public UploadTaskManager(Context context) {
		this.context = context;
		mConfig = PreferenceConfig.getPreferenceConfig(context);
		mConfig.loadConfig();
		if(mConfig.isLoadConfig()){
			userid = mConfig.getInt("USER_ID", 0);
		}
		mTaskListener = new OnUploadTaskListener();
	}
	
	public void uploadOfflines(){
		// Each call uploads what is pending now, counted afresh.
		fetalTypeList.clear();
		imgTypeList.clear();
		TaskSucCount = TaskFailCount = 0;
		queryData();
	}
	
	private void queryData(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					FinalDb fdb = FinalDb.create(context, "babyfun.db");
					// Newest records come first, ordered by createon.
					String orderby = " createon desc";
				
					// The two tables are filtered on differently named user columns: user_id here
					// and userid below.
					String fetalWhereArg = "user_id = " + userid + " and isUploaded = 0 ";
					// The lists are filled on this worker thread and read only after the message
					// arrives.
					fetalTypeList.addAll(fdb.findAllByWhere(FetalTypeModel.class,fetalWhereArg, orderby));
					
					String imgWhereArg = "userid = " + userid + " and isUploaded = 0 ";
					imgTypeList.addAll(fdb.findAllByWhere(DiaryTypeModel.class,imgWhereArg, orderby));
					
					handler.sendEmptyMessage(MSG_QUERY_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// Sending the error message is itself guarded, so a failure here is only
						// printed and no listener call follows.
						handler.sendEmptyMessage(MSG_QUERY_ERROR);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
	
				}
			}
		}).start();
	}

	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_QUERY_FINISH:
				executeUpload();
				break;
			case MSG_QUERY_ERROR:

				mListener.onQueryError();

				break;
			}
		}
	};

	
	/**
	 * 上传任务
	 */
	private void executeUpload(){
		fetalRecordCount = fetalTypeList.size();
		imgRecordCount = imgTypeList.size();
		// An empty run calls onNoOfflineRecord instead of onStart, so no task callbacks follow.
		if(fetalRecordCount == 0 && imgRecordCount == 0){
			//没有要上传的记录
			mListener.onNoOfflineRecord();
		}else{
			//开始上传提示
			mListener.onStart(fetalRecordCount + imgRecordCount);
		
			if(fetalRecordCount > 0){
				//itemIndex 每条记录的id 号  0 1 2 ...n
				for (int itemIndex = 0; itemIndex < fetalRecordCount; itemIndex++) {
					UploadTask task = new UploadTask(context,itemIndex,TASK_TYPE_FETAL,fetalTypeList.get(itemIndex));
					task.setOnUpdateListener(mTaskListener);
					// All tasks are started in this loop, and their results come back later
					// through mTaskListener.
					task.execute();
				}
			}
			if(imgRecordCount > 0){
				for (int itemIndex = 0; itemIndex < imgRecordCount; itemIndex++) {
					UploadTask task = new UploadTask(context,itemIndex,TASK_TYPE_IMG,imgTypeList.get(itemIndex) );
					task.setOnUpdateListener(mTaskListener);
					task.execute();
				}
			}
			
		}
	}
	
	
	class OnUploadTaskListener implements UploadTask.OnUpdateListener{

		@Override
		public void onStart(int taskId) {
		}

		@Override
		public synchronized void onSuccess(int taskId) {
			// The running count is forwarded, not the task id; the third success, for example,
			// sends 3.
			TaskSucCount = TaskSucCount + 1;
			mListener.onSuccess(TaskSucCount);
		}

		@Override
		public synchronized void onFailed(int taskId) {
			TaskFailCount = TaskFailCount + 1;
			mListener.onFailed(TaskFailCount);
		}
		
	}
	
	public void setTaskListener(OnTaskUpdateListener listener){
		mListener = listener;
	}
	
	
	
	public interface OnTaskUpdateListener {
		void onStart(int total);

		void onSuccess(int taskNum);

		void onFailed(int failNum);

		void onNoOfflineRecord();

		void onQueryError();
	}
}
