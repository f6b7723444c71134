/*
 * Runs one fetal-movement counting session: a one-second timer shows the elapsed time, and screen
 * taps, volume-key presses and newMove callbacks all go to addCount, which accepts a press as a
 * valid movement only if at least five minutes have passed since the last accepted one.
 * initService holds a partial wake lock, registers this activity as callback with
 * FetalMoveService, SettingsContentObserver and RemoteControlReceiver, starts the service and
 * posts an ongoing notification. releaseService undoes all of that. confirmSave packs the counts
 * and timestamps into a FetalTypeModel and opens NewMoveActivity. Pressing the record button
 * afterwards calls initService again and resumes recording.
 */
package com.belvirix.activity.record;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.move.MovementView;
import com.belvirix.service.volumecontroller.FetalMoveService;
import com.belvirix.service.volumecontroller.IlogCallback;
import com.belvirix.service.volumecontroller.RemoteControlReceiver;
import com.belvirix.service.volumecontroller.SettingsContentObserver;
import com.belvirix.util.common.DateTimeUtil;
import com.belvirix.view.webview.WebContentActivity;

import java.util.Random;

/**
* @Description: 检测宝宝胎动
*/
public class MoveActivity extends TXYActivity implements IlogCallback,
		View.OnClickListener {
	private static final String TAG = "MoveActivity";
	private TextView tvTitle;// 头部标题
	private TextView tvTopRight;// 头部右侧图标
	private TextView tvDuation;// 计时器
	private TextView tvValidClicks;// 有效胎动
	private TextView tvMax;// 最大间距
	private TextView tvMin;// 最小间距
	private TextView tvtotalClick;// 计数器
	private TextView tvTips;// 连点提示
	private ImageView btnMoveClick;// 记胎动按钮
	private HorizontalScrollView mScrollView;// 胎动图形容器
	private MovementView mMovementView;// 胎动数据绘图
	private ImageView btnFinish;// 完成记录按钮
	private TextView tv_nowTime;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView times;
	private TextView tvTime;

	/**
	 * All delayed work runs on the main thread through this handler: the one-second TimeTask, the
	 * hideTips runnable and the scroll runnable. onDestroy removes them all at once.
	 */
	private Handler mHandler = new Handler();// 定时器
	private int totalClickCount;// 总点击次数
	private int validClickCount;// 有效点击次数
	/**
	 * Seconds elapsed, counted by TimeTask ticks rather than read from the clock. releaseService
	 * does not stop the timer, so it keeps counting after confirmSave.
	 */
	private int duration = 0;// 耗时
	private FetalTypeModel model;
	/**
	 * Each accepted movement appends "_" plus its epoch millis, so after two valid movements this
	 * reads "_t1_t2".
	 */
	private String strMoveDatas = "";
	/**
	 * Becomes true once confirmSave has handed the record to NewMoveActivity. Back then finishes
	 * without asking, and the next record tap restarts the services.
	 */
	private boolean isWentPublish = false;
	
	/**胎动服务**/
	private Intent serviceIntent;
	/**通知栏**/
	private NotificationManager mNotificationManager;
	/**
	 * Partial wake lock keeps the CPU running while the screen is off, so key and service
	 * callbacks still reach the counter.
	 */
	private PowerManager.WakeLock mWakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move);
		initView();
		initData();
		initService();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Timer callbacks are removed before the services are released, so no tick runs against a
		// half-torn-down activity.
		mHandler.removeCallbacksAndMessages(null); //停止计时器
		releaseService(); //释放胎动服务
		super.onDestroy();
	}
	
	/**
	 * 1.注销广播接收者
	 * 2.关闭胎动服务
	 * 3.取消通知栏
	 * 4.释放WakeLock
	 */
	private void releaseService(){
		
		// Callbacks are unregistered before the service stops, so no late event reaches this
		// activity while it is closing. The try block covers only stopService and the notification
		// cancel.
		FetalMoveService.unRegistercb();
		SettingsContentObserver.unRegistercb();
		RemoteControlReceiver.unRegistercb();
		try {
		    stopService(serviceIntent);//停止service
		    cancelNotification();//取消通知
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// The field is reset to null after release. A second releaseService call, such as
		// confirmSave followed by onDestroy, then skips the release, and initService can acquire a
		// fresh lock.
		if (mWakeLock != null) {
			mWakeLock.release();
			Log.v(TAG, "mWakeLock released");
			mWakeLock = null;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// First tick comes one second after creation, so the display shows 00:00:01 then.
		mHandler.postDelayed(TimeTask, 1000);
		totalClickCount = 0;
		validClickCount = 0;
		// The array is handed whole to String.format as its varargs, so all three slots must hold
		// Integers before the first format.
		hourMinitSec[0] = 0;
		hourMinitSec[1] = 0;
		hourMinitSec[2] = 0;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("测胎动");
		tvTopRight = (TextView) findViewById(R.id.top_right);
		tvDuation = (TextView) findViewById(R.id.numberTime);
		tvValidClicks = (TextView) findViewById(R.id.numberClicks);
		tvMin = (TextView) findViewById(R.id.tv_min);
		tvMax = (TextView) findViewById(R.id.tv_max);
		tvtotalClick = (TextView) findViewById(R.id.tv_totalClick);
		tvTips = (TextView) findViewById(R.id.tvTips);
		btnMoveClick = (ImageView) findViewById(R.id.ivRecordMove);
		mScrollView = (HorizontalScrollView) findViewById(R.id.move_container);
		mMovementView = (MovementView) findViewById(R.id.move_view);
		btnFinish = (ImageView) findViewById(R.id.detect_move_finish);

		Typeface fontFace = Typeface.createFromAsset(getAssets(),
				"square_round_simple.ttf");
		this.tv_nowTime =  (TextView) findViewById(R.id.tv_nowTime); 
		long nowTime = System.currentTimeMillis();
		String strNowTime = DateTimeUtil.formatDateByTimeMillis(nowTime);
		this.tv_nowTime.setText(strNowTime);
		this.tv1 = (TextView) findViewById(R.id.tv1);
		this.tv2 = (TextView) findViewById(R.id.tv2);
		this.tv3 = (TextView) findViewById(R.id.tv3);
		this.times = (TextView) findViewById(R.id.times);
		this.tvTime = (TextView) findViewById(R.id.tvTime);
		this.tv_nowTime.setTypeface(fontFace);
		this.tv1.setTypeface(fontFace);
		this.tv2.setTypeface(fontFace);
		this.tv3.setTypeface(fontFace);
		this.tvTime.setTypeface(fontFace);
		this.times.setTypeface(fontFace);
		this.tvDuation.setTypeface(fontFace);
		this.tvMax.setTypeface(fontFace);
		this.tvValidClicks.setTypeface(fontFace);
		this.tvMin.setTypeface(fontFace);
		this.tvtotalClick.setTypeface(fontFace);
	}
	
	/**
	 * 初始化服务
	 */
	private void initService(){
		
		  // initService runs again when recording resumes after a save; the null check avoids
		  // creating a second lock while one is held.
		  if (mWakeLock == null) {
              //lazy loading: first call, create mWakeLock via PowerManager.
              PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
              mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
              if(mWakeLock != null){
	              mWakeLock.acquire();
  	              Log.v(TAG, "mWakeLock acquired");
              }
          }
		  
		  // Volume keys pressed while this activity is in front adjust the music stream. onKeyDown
		  // consumes them anyway and counts a movement instead.
		  setVolumeControlStream(AudioManager.STREAM_MUSIC);
		  /**注册监听音量变化广播接收者，使静音模式也能接收到按键信息**/
		  FetalMoveService.registerCallback(this);
		  SettingsContentObserver.registerCallback(this);
		  RemoteControlReceiver.registerCallback(this);
		  // The same intent object is kept so releaseService can stop exactly this service.
		  serviceIntent  = new Intent(this, FetalMoveService.class);
		  startService(serviceIntent);
		  initNotification();
	}

	/**
	 * 添加点击事件
	 */
	private void initEvent() {
		topBack.setOnClickListener(this);
		btnMoveClick.setOnClickListener(this);
		btnFinish.setOnClickListener(this);
		tvTopRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id. top_left:
			// Before a save, leaving asks for confirmation because the session would be lost;
			// after a save it leaves directly.
			if (!isWentPublish) {
				confirmAbort();
			}else{
				finishActivity();
			}
			break;
		case R.id.ivRecordMove: // 记胎动
			addCount();
			// The press is counted first, then the services released by confirmSave are restarted
			// and the activity is marked as recording again.
			if (isWentPublish) {
				Toast.makeText(MoveActivity.this, "开始继续记录胎动", Toast.LENGTH_SHORT)
						.show();
				initService();
				isWentPublish = false;
			}
			break;
		case R.id.detect_move_finish: // 完成
			confirmSave();
			break;
		case R.id.top_right:
			Intent intent = new Intent(this, WebContentActivity.class);
			String webUrl = "file:///android_asset/html/movement_tips.html";
			intent.putExtra("webUrl", webUrl);
			intent.putExtra("title", "胎动贴士");
			startActivity(intent, false);
			break;
		}
	}
	
	/**
	 * 按下键盘上的某个按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isWentPublish) {
				confirmAbort();
			}else{
				finishActivity();
			}
			break;
		// Both volume keys count a movement, whether or not the screen button is used.
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			addCount();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the handled keys, so back does not finish the activity by itself
		// and volume keys do not change the volume.
		return true;
	}

	// 计时器
	private Object[] hourMinitSec = new Object[3];
	/**
	 * Reposts itself every second, which makes duration equal to the number of ticks.
	 */
	private Runnable TimeTask = new Runnable() {
		public void run() {
			updateDuration();
			mHandler.postDelayed(TimeTask, 1000);
		}
	};

	/**
	 * 更新时间显示
	 */
	private void updateDuration() {
		duration++;
		// Example: duration 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
		hourMinitSec[0] = (duration / 60 / 60) % 60;
		hourMinitSec[1] = (duration / 60) % 60;
		hourMinitSec[2] = duration % 60;
		String duraString = String.format("%02d:%02d:%02d", hourMinitSec);
		tvDuation.setText(duraString);
	}

	/**胎动按钮连续点击提示
	 * 
	 */	
	private Runnable hideTips = new Runnable() {
		public void run() {
			tvTips.setVisibility(View.GONE);
		}
	};

	/**
	 * 统计点击次数
	 */
	@Override
	public void newMove() {
		  // Callback from the registered components; it vibrates for one second as feedback and
		  // then counts like a tap.
		  Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		  vibrator.vibrate(1000);
		  addCount();
	}

	private void addCount() {

		// Every press raises the total, including presses rejected as too close to the previous
		// valid one.
		totalClickCount++;
		tvtotalClick.setText(String.valueOf(totalClickCount));

		long nowTime = System.currentTimeMillis();
		// 300 * 1000 ms is a five-minute window measured from the last accepted movement. A press
		// 120 s after it only shows the tip for 1.5 s; a press 301 s after it is recorded as
		// valid.
		if ((nowTime - mMovementView.getLastData()) < 300 * 1000) {
			tvTips.setVisibility(View.VISIBLE);
			mHandler.postDelayed(hideTips, 1500);
		} else {
			strMoveDatas += "_"+String.valueOf(nowTime);
			mMovementView.addData(nowTime);
			validClickCount++;
			updateCount();
			// The scroll runs 100 ms later rather than at once, so it uses the view width after
			// the new point has been added. Scrolling to that width keeps the newest data in view.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mScrollView.scrollTo(mMovementView.getWidth(), 0);
				}
			}, 100);
		}
	}
	
	/** 通知管理器**/
	private void initNotification(){

      mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
      mBuilder.setContentTitle("记录胎动").setContentText("点击打开记录胎动")
      .setTicker("记录胎动").setWhen(System.currentTimeMillis())
      .setAutoCancel(false).setOngoing(true).setSmallIcon(R.drawable.logo);
      Intent resultIntent = new Intent(Intent.ACTION_MAIN);
      resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      // Builds the launcher intent from the package name plus this activity's local class name, so
      // tapping the notification brings this task back to the front.
      resultIntent.setComponent(new ComponentName(getPackageName(), getPackageName()+"."+getLocalClassName()));
      PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,PendingIntent.FLAG_IMMUTABLE);
      Random random = new Random();
      // The id is random and never stored, so cancelNotification cannot target it and clears this
      // app's notifications with cancelAll.
      int mNotificationId = random.nextInt();
      mBuilder.setContentIntent(resultPendingIntent);
      mNotificationManager.notify(mNotificationId, mBuilder.build());
	}
	private void cancelNotification(){
		mNotificationManager.cancelAll();
	}
	/**
	 * 更新显示效果
	 */
	private void updateCount() {
		// 有效胎动次数
		tvValidClicks.setText(String.format("%02d", validClickCount));

		// 最大间隔
		long millis = mMovementView.getMaxTime();
		// Example: a 3,900,000 ms maximum gap becomes 3900 s and shows as "01:05:00".
		long seconds = millis / 1000;
		tvMax.setText(String.format("%02d:%02d:%02d",
				new Object[] { (seconds / 60 / 60) % 60, (seconds / 60) % 60,
						seconds % 60 }));

		// 最小间隔
		millis = mMovementView.getMinTime();
		// Same conversion as the maximum gap, except the hour field has no modulo.
		seconds = millis / 1000;
		tvMin.setText(String.format("%02d:%02d:%02d",
				new Object[] { seconds / 60 / 60, seconds / 60 % 60,
						seconds % 60 }));
	}

	// 提示用户不保存
	private void confirmAbort() {
		new AlertDialog.Builder(this)
				.setTitle("退出提醒")
				.setMessage("退出后将中断且不保存本记录, 继续退出吗?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finishActivity();
					}
				}).create().show();
	}

	// 提示用户保存
	private void confirmSave() {
		// Services, wake lock and notification are released before the model is built; the timer
		// keeps running.
		releaseService();
		model = new FetalTypeModel();
		model.setUser_id(userid);
		model.setDuration(duration);
		model.setFetalrecord(strMoveDatas);
		// Intervals are stored in whole seconds, cut down from the view's millisecond values.
		model.setMaxinterval(mMovementView.getMaxTime() / 1000);
		model.setMininterval(mMovementView.getMinTime() / 1000);
		model.setTruenumber(validClickCount);
		model.setClicknumber(totalClickCount);
		model.setFromType(0);
		// Category 2 is the value MoveListActivity filters on when it reads movement records from
		// the local database.
		model.setCategoryid(2);

		Intent intent = new Intent();
		intent.setClass(MoveActivity.this, NewMoveActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		intent.putExtras(bundle);
		intent.putExtra("action", NewFetalRecordActivity.ACTION_NEW_RECORD);
		// Set before launching the next screen, so coming back here changes how back and the
		// record button behave.
		isWentPublish = true;
		startActivity(intent, false);
	}
}
