/*
 * Runs a fetal heart-rate detection screen. An MP3Recorder reports each bpm reading and each
 * converted sample array through the IMp3RecorderCallback methods, and this activity moves them to
 * the main thread. There they update a scrolling chart, the current and average rate, and a list
 * of recorded readings. A start/stop button moves AudioRecorder_State through ready, recording and
 * stopped; stopping offers to save, which packs duration, average and readings into a
 * FetalTypeModel sent to NewDetectActivity. A headset-plug receiver tracks whether the device is
 * connected, and seven quick title taps open a raw-stream view.
 */
package com.belvirix.activity.detect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.activity.record.NewDetectActivity;
import com.belvirix.activity.record.NewFetalRecordActivity;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.module.detect.IMp3RecorderCallback;
import com.belvirix.module.detect.MP3Recorder;
import com.belvirix.util.RecorderInitializeUtil;
import com.belvirix.util.common.TimeUtil;
import com.belvirix.util.logconf.Log4JConf;
import com.belvirix.view.chart.ChartDataItem;
import com.belvirix.view.chart.DetectChartView;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * 胎心检测主界面
 */
public class HrDetectActivity extends TXYActivity  implements IMp3RecorderCallback,View.OnClickListener{

	/**
	 * Built in initRecorder and rebuilt there for each new session; stays null if its first
	 * construction throws.
	 */
	private MP3Recorder mp3Recorder;
	/**
	 * File for the current session; newRecord stores its absolute path in the saved record.
	 */
	private File mp3File;

	private AudioManager audioManager;
	private ImageView btnStart;
	private ImageView btnBabyMove;
	private TextView tvDuration;
	private TextView tvTopRight;
	private TextView tvAverBpm;
	private ImageView ivViewDataStream;
	private DetectChartView mChart;
	private HorizontalScrollView mHScrollView;
	private PowerManager.WakeLock mWakeLock;
	private TextView tv_hr;
	private ScrollView scrollHiddenView;// 包含显示录音流的布局
	private TextView tvAudioStream;// 显示录音流的文本
	private LinearLayout ll_Bottom;// 底部布局

	/**
	 * Values for AudioRecorder_State; only READY, RECORDING and STOPED are acted on by the button
	 * handler.
	 */
	public final static int STATE_NOT_READY = 0;// 录音不可用
	public final static int STATE_READY = 1;// 录音可用
	public final static int STATE_RECORDING = 2;// 录音中
	public final static int STATE_STOPED = 3;// 停止录音并将数据保存文件
	

	/**
	 * initView sets NOT_READY, initRecorder raises it to READY, the button moves READY to
	 * RECORDING to STOPED, resetAll returns it to READY, and onStop/onDestroy force STOPED.
	 */
	private int AudioRecorder_State = STATE_NOT_READY;// 初始状态

	private boolean mIsHeadsetPlugin = false;// 耳机是否已连接
	private boolean mIsDetecting = false;// 是否检测中
	private boolean isMoved = false; // 宝宝是否在动
	/**
	 * Set by resetAll so the next startDetecting hands the recorder a freshly named file instead
	 * of reusing the old one.
	 */
	private boolean isRestartDetecing = false;// 是否重新开始检测（需要新建mp3文件）
	
	

	/**
	 * Created in initTasks; sendBpmToShow runs on it only to post a message to mMainHandler.
	 */
	private ExecutorService updateChartThreadPool;// 更新图表的线程池

	private String mp3AudioFileName;// mp3文件的名称
	private String savedMp3FileUrl; // 保存的MP3文件路径
	
	private int recordDuation = 0;// 录音时长
	/**
	 * Counts every reading, zeros included, and gives each stored ChartDataItem its 1-based times
	 * index.
	 */
	private double totalBeatTimes = 0;// 总的脉搏次数
	/**
	 * Together with sumBpm this excludes zero readings from the average; see updateChart.
	 */
	private int validBeatTimes = 0;// 有效的脉搏次数（值不为0）
	private int sumBpm = 0;// 心率总和
	private int averageBpm = 0;// 平均心率
	/**
	 * hiddenClicks and lastHiddenClickTime drive the tap sequence in hiddenClick.
	 */
	private int hiddenClicks = 0;// 标题连续点击次数
	private long lastHiddenClickTime;// 上次点击标题的时间

	/**
	 * Filled only while recording and serialized by getCbmdBpmString when a record is saved.
	 */
	private ArrayList<ChartDataItem> combinedDataList = new ArrayList<ChartDataItem>();// 记录的心率数据，见model：ChartDataItem

	private HeadsetPlugReceiver headsetPlugReceiver;// 广播接收器：用来监听耳机的连接和断开事件
	/**
	 * Used only to schedule TimeTask.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Receives the raw sample batches from showDataConverted.
	 */
	private final Logger fileLoger = Logger .getLogger(HrDetectActivity.class);// 将录音流写入文件的日志记录器
	
	
	/**
	 * 计时器
	 */
	private Runnable TimeTask = new Runnable() {

		@Override
		public void run() {
			// Reposts itself every second only while recording, so leaving RECORDING ends the loop
			// at the next tick; each tick adds one second.
			if (AudioRecorder_State == HrDetectActivity.STATE_RECORDING) {
				updateDuration();
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 在主线程中更新图表、当前心率和平均心率
	 */
	@SuppressLint("HandlerLeak")
	private Handler mMainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 18 is the one sendBpmToShow sends, with the reading in arg1; exceptions are
			// caught so one bad update does not end the handler.
			case 18:
				int hr = msg.arg1;
				try {
					updateChart(hr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Text rebuilt for every shown batch and pushed to tvAudioStream by showAudioStreamHandler.
	 */
	private StringBuffer textAudioStream = new StringBuffer();
	private List<String> tempListToShow = new ArrayList<String>();// 要显示的录音流数据
	private List<String> tempListToLog = new ArrayList<String>();
	/**
	 * With mConvertedCount this shows one batch in five: calls that find the count at 0 to 3 only
	 * increment it, and the call that finds 4 shows and resets.
	 */
	private int showStreamInterval = 4;// 显示录音流的间隔
	private boolean isShowAudioStream = false;
	private boolean isShowStreamStop = false;// 是否暂停显示录音流
	
	private int mConvertedCount = 0;
	@SuppressLint("HandlerLeak")
	Handler showAudioStreamHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Code 20 is sent by showDataConverted after rebuilding textAudioStream; scrolling
			// keeps the newest batch visible.
			case 20:
				try {
					tvAudioStream.setText(textAudioStream);
					scrollHiddenView.fullScroll(View.FOCUS_DOWN);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initView sets the state to NOT_READY and initRecorder then raises it to
		// READY, so swapping them would leave detection unable to start; startDetecting comes last
		// because it needs both.
		setContentView(R.layout.activity_detect);
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "HR_RECORD");
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		mIsHeadsetPlugin = audioManager.isWiredHeadsetOn();// 检测耳机是否已连接
		MP3Recorder.registerRecorderCallback(this);
		
		registerHeadsetPlugReceiver();// 注册广播接收器，监听耳机的连接与断开

		initView();
		initRecorder();
		initEvent();
		initTasks();

		startDetecting();
	}

	/**
	 * 重置数据
	 */
	private void resetAll() {
		// Clears chart, counters and stored readings and returns to READY with isRestartDetecing
		// set, so the next start writes a new file.
		mChart.resetChart();
		
		recordDuation = 0;
		totalBeatTimes = 0;
		validBeatTimes = 0;
		sumBpm = 0;
		averageBpm = 0;
		combinedDataList.clear();
		mIsDetecting = false;
		isRestartDetecing = true;
		if (mp3Recorder != null) {
			mp3Recorder.setmIsDetecting(false);
		}
		AudioRecorder_State = STATE_READY;
		tv_hr.setText("0");
		tvDuration.setText("时长:00:00");
		tvAverBpm.setText("平均心率:0");
	}

	/**
	 * 初始任务
	 */
	private void initTasks() {
		updateChartThreadPool = Executors.newCachedThreadPool();
	}

	/**
	 * 初始化录音
	 */
	private void initRecorder() {
		// If the constructor throws, the field keeps its previous value and the state is left
		// unchanged.
		mp3File =getMp3File();
		try {
			mp3Recorder = new MP3Recorder(this,mp3File);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		AudioRecorder_State = STATE_READY;
		mp3Recorder.setmIsHeadsetPlugin(mIsHeadsetPlugin);		
	}

	/**
	 * 初始页面元素
	 */
	private void initView() {
		mHScrollView = (HorizontalScrollView) this
				.findViewById(R.id.mHScrollView);
		mChart = (DetectChartView) this.findViewById(R.id.mChart);

		topBack = (ImageView) this.findViewById(R.id.top_left);
		
	    topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));

		tvTopRight = (TextView) this.findViewById(R.id.top_right);
		
		topTitle = (TextView) this.findViewById(R.id.top_title);
		topTitle.setText("胎心监测");
		ivViewDataStream = (ImageView)this.findViewById(R.id.top_right2);

		tv_hr = (TextView) this.findViewById(R.id.tv_hr);
		tv_hr.setText("0");
		tvDuration = (TextView) this.findViewById(R.id.tv_min);
		tvDuration.setText("时长:00:00");
		tvAverBpm = (TextView) this.findViewById(R.id.tv1);
		tvAverBpm.setText("平均心率:0");

		btnStart = (ImageView) this.findViewById(R.id.detect_start_stop);
		// Held at NOT_READY until initRecorder succeeds.
		AudioRecorder_State = STATE_NOT_READY;

		btnBabyMove = (ImageView) this.findViewById(R.id.detect_move_mark);
		
		
		
		ll_Bottom = (LinearLayout)findViewById(R.id.ll_Bottom);
		scrollHiddenView = (ScrollView)findViewById(R.id.scrollHiddenView);
		tvAudioStream = (TextView)findViewById(R.id.tvAudioStream);

	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {		
		topBack.setOnClickListener(this);
		tvTopRight.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnBabyMove.setOnClickListener(this);
		topTitle.setOnClickListener(this);
		ivViewDataStream.setOnClickListener(this);
	}
	
	/**
	 * 处理录音按钮事件
	 */
	private void handleRecordClick() {
		// The button only acts when the device is plugged in; each tap advances one step of the
		// READY, RECORDING, STOPED cycle.
		if (mIsHeadsetPlugin) {
			if (AudioRecorder_State == STATE_READY) {
				try {				
					mIsDetecting = true;
					mp3Recorder.setmIsDetecting(true);
					AudioRecorder_State = STATE_RECORDING;
					if(mp3Recorder.getRecorder().getState()!=AudioRecord.RECORDSTATE_RECORDING){
						mp3Recorder.setWriteFile(true);
					}
					// Starts the once-per-second duration loop; its first tick comes one second
					// after the tap.
					mHandler.postDelayed(TimeTask, 1000);
					btnStart.setBackgroundResource(R.drawable.bg_hr_stop_selector);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			} else if (AudioRecorder_State == STATE_RECORDING) {

				// Detection and file writing are turned off before stop(), then the state becomes
				// STOPED and the user is asked whether to save.
				mIsDetecting = false;
				mp3Recorder.setmIsDetecting(false);
				mp3Recorder.setWriteFile(false);
				btnStart.setBackgroundResource(R.drawable.bg_hr_start_selector);
				try {

					mp3Recorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				AudioRecorder_State = STATE_STOPED;				
				tv_hr.setText(String.valueOf(0));
				showSaveDialog(true);

			} else if (AudioRecorder_State == STATE_STOPED) {
				// Starts a new session with a new recorder and file but leaves the state at READY,
				// so a further tap is needed to record.
				resetAll();
				isRestartDetecing = true;
				initRecorder();
				startDetecting();

			}

		}else{
			Toast.makeText(HrDetectActivity.this, "请连接胎心仪!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 处理宝宝胎动按钮事件
	 */
	private void handleMoveClick() {
		
		// Only one mark per reading is allowed: isMoved stays set until updateChart stores the
		// next reading, and taps before that only show a toast.
		if (AudioRecorder_State == STATE_RECORDING) {
			if (isMoved) {
				Toast.makeText(HrDetectActivity.this, "您点击太快了", Toast.LENGTH_SHORT).show();
			} else {
				isMoved = true;
				mChart.addFootprint();
				mHScrollView.fullScroll(ScrollView.FOCUS_RIGHT);

			}			
		} else {
			Toast.makeText(HrDetectActivity.this, "请先开始记录", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 开始检测胎心
	 */
	private void startDetecting() {
		
		// When the recorder is unusable, a probed AudioRecord is checked against 8000 Hz, 16-bit
		// PCM and mono in turn, and a toast names the first requirement that fails.
		if (mp3Recorder == null
				|| mp3Recorder.getRecorder() == null 
				|| mp3Recorder.getRecorder().getState() != AudioRecord.STATE_INITIALIZED) {
			// 录音不可用，检查手机支持的录音格式
			AudioRecord audioRecord = RecorderInitializeUtil.findAudioRecord();
		    int sampleRate = audioRecord.getSampleRate(); 
		    int audioFormat = audioRecord.getAudioFormat();
		    
		    if (sampleRate != 8000) {
				 Toast.makeText(HrDetectActivity.this,
				 "初始化录音失败，您的手机不支持指定的录音格式-1",
				 Toast.LENGTH_SHORT).show();
			} else if (audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
				 Toast.makeText(HrDetectActivity.this,
				 "初始化录音失败，您的手机不支持指定的录音格式-2",
				 Toast.LENGTH_SHORT).show();
			} else if (audioRecord.getChannelConfiguration() != AudioFormat.CHANNEL_IN_MONO) {
				 Toast.makeText(HrDetectActivity.this,
				 "初始化录音失败，您的手机不支持指定的录音格式-3",
				 Toast.LENGTH_SHORT).show();
			} 
		} else {
			// Detection starts only with the device plugged in and the state READY; otherwise
			// nothing happens and the plug receiver can start it later.
			if (mIsHeadsetPlugin) {
				if (AudioRecorder_State == STATE_READY) {
					
					try {
						mIsDetecting = true;
						mp3Recorder.setmIsDetecting(true);						
						if(isRestartDetecing){							
							mp3Recorder.newMp3File(getMp3File());
						}
						// Readings that arrive while the state is still READY update the display
						// in updateChart but are not stored.
						mp3Recorder.start();						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 更新图表
	 * 
	 * @param bpm
	 */
	private void updateChart(int bpm) {
		// 总的心跳次数
		totalBeatTimes++;
		
		// Zero readings count toward totalBeatTimes but not the average; for readings 140, 0, 150
		// the sum is 290 over 2 valid readings, so averageBpm is 145 under integer division.
		if (bpm != 0) {
			validBeatTimes++;
			sumBpm += bpm;
			averageBpm = sumBpm / validBeatTimes;
		}
		tvAverBpm.setText("平均心率:" + String.valueOf(averageBpm));
		tv_hr.setText(String.valueOf(bpm));

		// 录音中时记录数据
		if (AudioRecorder_State == STATE_RECORDING) {
			ChartDataItem cbmd = new ChartDataItem();
			cbmd.setBpm(bpm);
			cbmd.setTimes((int) totalBeatTimes);
			cbmd.setIsMove(isMoved ? 1 : 0);
			combinedDataList.add(cbmd);
		}

		
		// Only the plotted value is clamped: 0 is drawn at 50 and 230 is drawn at 210.
		if(bpm == 0){
			bpm = 50;
		}else if (bpm > 210){
			bpm = 210;
		}
		
		// 在图上更新新的心跳数
		mChart.addData(bpm);
		mHScrollView.fullScroll(ScrollView.FOCUS_RIGHT);

		// Cleared after each reading so a movement mark attaches to exactly one stored item.
		isMoved = false;
	}

	/**
	 * 保存测量记录
	 */
	private void newRecord() {
		// Packs the session into a FetalTypeModel passed under the "model" extra with the
		// new-record action; readings travel as the string from getCbmdBpmString.
		savedMp3FileUrl = mp3File.getAbsolutePath();
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		FetalTypeModel recordModel = new FetalTypeModel();
		recordModel.setUser_id(userid);
		recordModel.setDuration(recordDuation);
		recordModel.setAverageHr(averageBpm);
		recordModel.setTxt(getCbmdBpmString(combinedDataList));
		recordModel.setFileLocalPath(savedMp3FileUrl);
		recordModel.setFromType(0);

		bundle.putSerializable("model", recordModel);
		intent.putExtras(bundle);
		intent.putExtra("action", NewFetalRecordActivity.ACTION_NEW_RECORD);
		intent.setClass(HrDetectActivity.this, NewDetectActivity.class);
		startActivity(intent, false);
	}


	/**
	 * 通过{@link #updateChartThreadPool}将bpmToShow的值发送给{@link #mMainHandler}，
	 * 以更新UI
	 */
	private void sendBpmToShow(final int bpmToShow) {
		// The pool thread only builds and sends the message, so updateChart itself always runs on
		// the main thread through mMainHandler.
		updateChartThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = bpmToShow;
				msg.what = 18;
				mMainHandler.sendMessage(msg);

			}
		});
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The plug state is read again because it may have changed while the activity was not in
        // front.
        mWakeLock.acquire();
        mIsHeadsetPlugin = audioManager.isWiredHeadsetOn();// 检测耳机是否已连接

		try {
			// The NullPointerException case covers a recorder that initRecorder failed to build;
			// it is shown and logged instead of crashing.
			mp3Recorder.setmIsHeadsetPlugin(mIsHeadsetPlugin);
		} catch (NullPointerException e) {
			ToastUtils.showShort(""+e.toString());
			LogUtils.e(e.toString());
		}

    }

    @Override
    public void onDestroy() {  
    	  
		// Callback and receiver are removed first so no reading or plug event reaches the activity
		// while it shuts down.
		MP3Recorder.unregisterRecorderCallback();
    	unregisterReceiver(headsetPlugReceiver);// 注销广播接收者

		mIsDetecting = false;
		AudioRecorder_State = STATE_STOPED;
		if (mp3Recorder != null) {
			mp3Recorder.setmIsDetecting(false);
			mp3Recorder.setWriteFile(false);
		}
		
        super.onDestroy();  
    }

	
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen halts detection and writing and marks the state STOPED, so a later
		// start tap goes through the reset branch.
		mIsDetecting = false;
		AudioRecorder_State = STATE_STOPED;
		if (mp3Recorder != null) {
			mp3Recorder.setmIsDetecting(false);
			mp3Recorder.setWriteFile(false);
		}
	}
	

    @Override
    protected void onPause() {
		super.onPause();
		mWakeLock.release();
    }


    private void updateDuration() {
	    // Called once per TimeTask tick, so recordDuation holds elapsed recording seconds, which
	    // newRecord saves as the duration.
	    recordDuation++;
	    tvDuration.setText("时长:" + TimeUtil.seconds2MS(recordDuation));
    }



    /**
     * 显示胎心监测保存对话框
     *@param isClickStop 是否是点击了停止按钮
     */
    private void showSaveDialog(final boolean isClickStop) {
    	// The flag chooses the message and is passed on to handleSaveFile by the confirm button;
    	// cancel only dismisses the dialog.
    	String msg;
    	if(isClickStop){
    		msg = "要保存本条记录吗";
    	}else{
    		msg = "胎心仪已拔出，要保存记录吗？";
    	}
    	
    	DialogInterface.OnClickListener saveFileListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	handleSaveFile(isClickStop);
                    }
                };

    	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
     	    public void onClick(DialogInterface dialog, int id) {
     	         dialog.cancel();
     	    }
     	};

      	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(msg)
        .setNegativeButton("取消", cancelListener).setPositiveButton("确定", saveFileListener).create().show();
 }
    
    
	private void handleSaveFile(boolean isSaveFile) {
		// true creates the record screen; false puts the stop icon back on the button.
		if (isSaveFile) {
			newRecord();
		} else {
			btnStart.setBackgroundResource(R.drawable.bg_hr_stop_selector);
		}
	}
    

	
	/**
	 * 初始化并返回mp3文件
	 * 
	 * @return
	 */
	private File getMp3File() {
		// Builds a name of the form userid_yyyyMMddHHmmss_n.mp3 in files/Babyfun/audio/, creating
		// the directory first; the file itself is not created here.
		Time time = new Time();
		time.setToNow();
		// A value from 0 to 999 keeps two names made in the same second from usually colliding.
		int random = (int) (Math.random() * 1000);
		mp3AudioFileName = userid + "_" + time.format("%Y%m%d%H%M%S") + "_"+ random + ".mp3";
		File file = null;
		getFilesDir().getPath().toString();
		FileUtils.createOrExistsDir(getFilesDir().getPath().toString()+ "/Babyfun/audio/");
		try {
			file = new File(getFilesDir().getPath().toString()+ "/Babyfun/audio/", mp3AudioFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Each item adds "_times/bpm/isMove": items (1,140,0) and (2,0,1) give "_1/140/0_2/0/1"; an
	 * empty list gives an empty string.
	 */
	private String getCbmdBpmString(ArrayList<ChartDataItem> bpmDataList) {
		String bpmString = "";
		for (int i = 0; i < bpmDataList.size(); i++) {
			bpmString += "_"+ String.valueOf(bpmDataList.get(i).getTimes()) + "/"
					+ String.valueOf(bpmDataList.get(i).getBpm()) + "/"
					+ String.valueOf(bpmDataList.get(i).getIsMove());
		}
		return bpmString;

	}

	/**
	 * 注册广播接收器，监听耳机的连接与断开事件
	 */
	private void registerHeadsetPlugReceiver() {
		// Listens for headset plug changes for the activity's lifetime; onDestroy unregisters it.
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		this.registerReceiver(headsetPlugReceiver, intentFilter);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detect_start_stop:
			handleRecordClick();
			break;
		case R.id.detect_move_mark:
			handleMoveClick();
			break;
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_title:
			hiddenClick();
			break;
		case R.id.top_right:
			Intent intent = new Intent(HrDetectActivity.this, DetectTipsActivity.class);
			startActivity(intent, false);
			break;
		case R.id.top_right2:
			// Pauses or resumes the raw-stream display, but only while that view is open.
			if(isShowAudioStream){
				if(isShowStreamStop){
					isShowStreamStop = false;
					Toast.makeText(HrDetectActivity.this, "开始查看实时音频数据", Toast.LENGTH_SHORT).show();
				}else{
					isShowStreamStop = true;
					Toast.makeText(HrDetectActivity.this, "停止查看实时音频数据", Toast.LENGTH_SHORT).show();
				}				
			}
			break;
		default:
			break;
		
		}
		
	}
	
//--------------------------监听标题显示音频流--------------
	private void hiddenClick() {
		// With the view closed, taps each within one second of the previous one count 1 through 6
		// and the seventh opens it; a longer gap restarts the count at 1. A single tap closes an
		// open view.
		if (isShowAudioStream) {
			hideAudioStream();
		} else {
			if (System.currentTimeMillis() - lastHiddenClickTime < 1 * 1000
					&& hiddenClicks == 6) {
				hiddenClicks = 0;
				showAudioStreamNum();
			} else if (System.currentTimeMillis() - lastHiddenClickTime < 1 * 1000) {
				hiddenClicks++;
				lastHiddenClickTime = System.currentTimeMillis();
			} else {
				hiddenClicks = 1;
				lastHiddenClickTime = System.currentTimeMillis();
			}
		}
	}

	private void showAudioStreamNum() {
		ll_Bottom.setVisibility(View.GONE);
		scrollHiddenView.setVisibility(View.VISIBLE);
		// A new log file is started each time the view opens, before batches are logged.
		Log4JConf.newLogFile();
		isShowAudioStream = true;
	}

	private void hideAudioStream() {
		ll_Bottom.setVisibility(View.VISIBLE);
		scrollHiddenView.setVisibility(View.GONE);
		isShowAudioStream = false;
	}

	
	@Override
	public void setBpm(int bpm) {
		sendBpmToShow(bpm);
		
	}
	
	@Override
	public void showDataConverted(final int[] mConverted) {
		// Nothing is done unless the stream view is open and not paused.
		if (isShowAudioStream && !isShowStreamStop) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The batch is always added to tempListToLog, but only on the fifth call
						// is it also rebuilt into textAudioStream and shown.
						if (mConvertedCount == showStreamInterval) {
							mConvertedCount = 0;// 置零
							tempListToShow.clear();
							for (int i = 0; i < mConverted.length; i++) {
								tempListToLog.add(String.valueOf(mConverted[i]));
								tempListToShow.add(String.valueOf(mConverted[i]));
							}

							textAudioStream.delete(0, textAudioStream.length());
							textAudioStream.append("======== "+ String.valueOf(tempListToShow.size())+ " 组数据======\n");
							textAudioStream.append(tempListToShow.toString());
							 
							showAudioStreamHandler.sendEmptyMessage(20);

						} else {
							mConvertedCount++;
							for (int i = 0; i < mConverted.length; i++) {
								tempListToLog.add(String.valueOf(mConverted[i]));
							}
						}
						// Writes the most recently shown batch to the log on every call, including
						// calls that do not show a new one.
						fileLoger.debug(tempListToShow.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			t.start();
		}
	}

	
	/**
	 * 处理耳机插入或者拔出，如果已插入且录音可用，则开始检测，
	 * 否则，如果正在录制胎心，则显示保存对话框
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver {
		private final static String TAG = "HeadsetPlugReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A state extra of 0 marks unplugging and 1 plugging; broadcasts without it are
			// ignored.
			if (intent.hasExtra("state")) {
				// 0为耳机未连接，1为耳机已连接
				if (intent.getIntExtra("state", 0) == 0) {
					mIsHeadsetPlugin = false;
					if (mp3Recorder != null) {
						mp3Recorder.setmIsHeadsetPlugin(false);
					}

					// Unplugging during recording offers to save with the same dialog as the stop
					// button.
					if (AudioRecorder_State == STATE_RECORDING) {
						
						showSaveDialog(true);
					}
					Log.v(TAG, "耳机未连接");
				} else if (intent.getIntExtra("state", 0) == 1) {
					mIsHeadsetPlugin = true;
					
					try{
						mp3Recorder.setmIsHeadsetPlugin(true);	
					}catch(NullPointerException e){
						// 录音器未初始化时忽略
					}				
					// A plug-in starts detection only when it is not already running and the state
					// is READY.
					if (mIsDetecting == false
							&& AudioRecorder_State == STATE_READY) {						
							startDetecting();
					}
					Log.v(TAG, "耳机已连接");
				}
			}
		}
	}


}
