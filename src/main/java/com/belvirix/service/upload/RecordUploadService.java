/*
 * Bound service that runs offline-record uploads and reports their progress in a notification and
 * to one listener. Clients bind, get the service through UploadBinder, set an UploadListener and
 * call startUpload, which asks UploadTaskManager to upload after three seconds. The manager's
 * callbacks arrive at TaskUpdateListener. It keeps success, failure and total counts and refreshes
 * the notification. Once the counts add up to the total, it reports onFinish and clears the
 * notifications.
 */
package com.belvirix.service.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.belvirix.service.volumecontroller.NotificationController;

public class RecordUploadService extends Service {
	public static final String TAG = "RecordUploadService";
	/**
	 * Delay in milliseconds before the queued upload runs.
	 */
	private static final int UPLOAD_DELAYED = 3000;//延时执行
	/**
	 * Created in a field initializer, so it posts to the looper of the thread that builds the
	 * service.
	 */
	private Handler mHandler = new Handler();
	private UploadTaskManager mManager;//上传管理器
	private NotificationController mNotiController;//通知栏
	private TaskUpdateListener mTaskListener;//上传任务监听器
	private UploadListener mUploadListener;//上传回调接口

	@Override
	public void onCreate() {
		super.onCreate();
		mTaskListener = new TaskUpdateListener();//任务状态变化监听实现类
		mManager = new UploadTaskManager(this);
		mManager.setTaskListener(mTaskListener);//设置回调监听
		mNotiController = new NotificationController(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new UploadBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class UploadBinder extends Binder {//绑定RecordUploadService


		public RecordUploadService getService() {

			return RecordUploadService.this;
		}
	}


	/**
	 * =====================
	 * 上传逻辑处理
	 * =====================
	 */

	Runnable uploadDelayTask = new Runnable() {//延迟执行的上传任务

		@Override
		public void run() {

			mManager.uploadOfflines();
		}
	};

	public void startUpload() {

		// Each call posts one more run after 3000 ms; that run starts a fresh database query in
		// the manager.
		mHandler.postDelayed(uploadDelayTask, UPLOAD_DELAYED);
	}

	class TaskUpdateListener implements UploadTaskManager.OnTaskUpdateListener {//上传任务状态更新接口的实现
		/**
		 * The manager passes running totals rather than per-task ids, so these fields are
		 * replaced, not added to.
		 */
		private int sucNum;
		private int failNum;
		private int totalNum;


		/**
		 * 开始上传
		 */
		@Override
		public void onStart(int taskNum) {
			totalNum = taskNum;
			sucNum = failNum = 0;

			mNotiController.notifyUpload(totalNum + "条离线记录上传",
					taskNum + "条记录正在上传", 1);

			if (mUploadListener != null) {

				mUploadListener.onStart(taskNum);
			}
		}

		/**
		 * 上传成功
		 */
		@Override
		public void onSuccess(int taskNum) {
			// taskNum is the manager's count of successes so far. With a total of 3, the calls
			// onSuccess(1), onFailed(1), onSuccess(2) end here with 2 + 1 == 3 and trigger
			// onFinish(2, 1).
			sucNum = taskNum;
			mNotiController.notifyUpload(totalNum + "离线记录上传", "已上传"
					+ taskNum + "，失败" + failNum, 1);

			if (sucNum + failNum == totalNum) {//全部任务结束后执行如下操作:1 上传完成回调 2 取消所有通知

				if (mUploadListener != null) {

					mUploadListener.onFinish(sucNum, failNum);
				}

				mNotiController.cancelAll();
			}
		}

		/**
		 * 上传失败
		 */
		@Override
		public void onFailed(int taskNum) {
			failNum = taskNum;

			mNotiController.notifyUpload(totalNum + "离线记录上传", "已上传"
					+ sucNum + "，失败" + taskNum, 1);

			if (sucNum + failNum == totalNum) {

				if (mUploadListener != null) {

					mUploadListener.onFinish(sucNum, failNum);
				}

				mNotiController.cancelAll();
			}
		}


		@Override
		public void onNoOfflineRecord() {
			// No upload ran, so the counters passed are the ones left from an earlier run, or zero
			// before any run.
			if (mUploadListener != null) {

				mUploadListener.onFinish(sucNum, failNum);
			}
		}

		@Override
		public void onQueryError() {
			if (mUploadListener != null) {

				mUploadListener.onFinish(sucNum, failNum);
			}
		}
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null stops reporting.
	 */
	public void setUploadListener(UploadListener uploadListener) {
		mUploadListener = uploadListener;
	}


	public interface UploadListener {
		/**
		 * 开始上传
		 *
		 * @param total 待上传数量
		 */
		void onStart(int total);

		/**
		 * 上传完成，无论成功或失败
		 *
		 * @param successCount 成功数量
		 * @param failCount    失败数量
		 */
		void onFinish(int successCount, int failCount);
	}
}
