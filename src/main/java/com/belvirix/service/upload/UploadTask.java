/*
 * Runs one record upload off the main thread and reports its start, success or failure to a
 * listener by task id. The constructor used decides which model is set. taskType picks the
 * executor: TASK_TYPE_FETAL uses FetalTypeTaskExecutor, and any other value uses
 * ImgTypeTaskExecutor. Without a network the task is cancelled before any work runs and counts as
 * failed.
 */
package com.belvirix.service.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.belvirix.model.DiaryTypeModel;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.NetUtil;

public class UploadTask  extends AsyncTask<Void, Void, Boolean>{
	private DiaryTypeModel diaryRecordModel;
	private FetalTypeModel fetalRecordModel;
	private int taskId;
	private int taskType;
	private Context context;
	private OnUpdateListener mListener;
	/**
	 * Set on the main thread in onPreExecute and read in doInBackground; the false branch returns
	 * failure without sending a request.
	 */
	private boolean hasNetwork = true;
	
	/**
	 * 构造器  初始化
	 * @param context	上下文
	 * @param taskId	任务id
	 * @param taskType	任务类型
	 * @param entity	实体类
	 */
	public UploadTask(Context context, int taskId, int taskType,DiaryTypeModel entity) {
		this.context = context;
		this.taskId = taskId;
		this.diaryRecordModel = entity;
		this.taskType = taskType;
	}
	
	
	public UploadTask(Context context, int taskId, int taskType,FetalTypeModel entity) {
		this.context = context;
		this.taskId = taskId;
		this.fetalRecordModel = entity;
		this.taskType = taskType;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		if(hasNetwork){
			boolean isSuc = false;
			// Any exception from an executor becomes a false result, so the task is reported as
			// failed instead of ending with an error.
			try {
				if(taskType == UploadTaskManager.TASK_TYPE_FETAL){
					FetalTypeTaskExecutor executor = new FetalTypeTaskExecutor(context, fetalRecordModel);
					isSuc = executor.execute();
				}else{
					ImgTypeTaskExecutor executor = new ImgTypeTaskExecutor(context, diaryRecordModel);
					isSuc = executor.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSuc;
		}else{
			return false;
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// This runs on the main thread before doInBackground. After cancel(true), AsyncTask calls
		// onCancelled instead of onPostExecute, which tells the listener the task failed.
		if(!NetUtil.isNetAvailable(context)){
			hasNetwork = false;
			cancel(true);
		}else{
			hasNetwork = true;
			// mListener must be set before execute, because this call and the callbacks below use
			// it directly.
			mListener.onStart(taskId);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Each task ends in exactly one of onPostExecute or onCancelled, so it adds one to either
		// the success count or the failure count.
		if(result)
			mListener.onSuccess(taskId);
		else
			mListener.onFailed(taskId);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mListener.onFailed(taskId);
	}
	
	public void setOnUpdateListener(OnUpdateListener listener){
		this.mListener = listener;
	}
	
	
	public interface OnUpdateListener{
		void onStart(int taskId);
		void onSuccess(int taskId);
		void onFailed(int taskId);
	}
	

}
