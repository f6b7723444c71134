/*
 * Calibrates a microphone threshold for the box, which is plugged in as a wired headset. A button
 * tap starts AudioRecord and a reader thread. Each buffer that is read is copied and handed to its
 * own worker thread. The worker folds the samples into magnitudes and stores them. After eight
 * buffers of 1000 values, the 8000 values are sorted and the middle value times 10 becomes the
 * threshold, which is shown through the handler and saved as CURRENT_FAZHI. Headset plug state,
 * read on resume and from broadcasts, decides whether the button is enabled.
 */
package com.belvirix.activity.more;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.util.RecorderInitializeUtil;
import com.belvirix.util.logconf.Log4JConf;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class AjustActivity extends TXYActivity implements OnClickListener {

	public static final String TAG = "AjustActivity";

	// 声明一个Logger类
	private final Logger fileLoger = Logger.getLogger(AjustActivity.class);

	// 采样率
	private static final int SAMPLE_RATE = 8000;
	// 音频数据存储器
	private short[] mBuffer;

	// 调教系数
	private static final int AJUST_MULTIPLE = 10;

	private Button btnAjust;
	private TextView tvTip;
	private AudioRecord mRecorder;
	/**
	 * Size in bytes given to AudioRecord; reads use half as many 16-bit samples.
	 */
	private static final int BUFFER_SIZE = 2000;
	private TextView tvCurrentFz;
	private boolean mIsRecording = false;
	private AudioManager audioManager;
	private boolean mIsHeadsetPlugin = false;
	private HeadsetPlugReceiver headsetPlugReceiver;

	// 所有对其进行挑选的最大值
	private int[] maxBufferValues = new int[80];

	// 八组数据
	private int[] mAllBuffer = new int[8000];

	/**
	 * Number of buffers stored in the current run, from 0 to 8; it goes back to 0 once the
	 * threshold is computed.
	 */
	private int settingBufferCount = 0;

	/**
	 * Write index into mAllBuffer; it advances by 1000 for each stored buffer.
	 */
	private int addBufferAdded = 0;
	/**
	 * Set once the eighth buffer is stored; it ends the read loop and blocks further storing. Each
	 * new run clears it.
	 */
	private boolean isFazhiSetted = false;

	/**
	 * Holds only the current buffer's values as text, for the file log.
	 */
	private List<String> strDataList = new ArrayList<String>();
	private List<String> strMaxDataList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ajust);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mIsHeadsetPlugin = audioManager.isWiredHeadsetOn();

		registerHeadsetPlugReceiver();

		initView();
		initEvent();
		initRecorder();

		Log4JConf.newLogFile();
	}

	protected void onResume() {
		super.onResume();

		// The button stays disabled unless a wired headset (the box) is plugged in.
		mIsHeadsetPlugin = audioManager.isWiredHeadsetOn();

		if (mIsHeadsetPlugin) {
			btnAjust.setEnabled(true);
		} else {
			btnAjust.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Ends a calibration still running, so its read loop stops before the recorder goes.
		mIsRecording = false;
		try {
			mRecorder.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pairs with the registration in onCreate.
		unregisterReceiver(headsetPlugReceiver);
	}

	private void initRecorder() {
		// 1000 shorts fill exactly the 2000-byte buffer.
		mBuffer = new short[BUFFER_SIZE / 2];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
	}

	private void initView() {
		btnAjust = (Button) findViewById(R.id.btnAjust);
		btnAjust.setEnabled(false);

		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);

		topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("参数校准");

		tvTip = (TextView) findViewById(R.id.tvTip);
		StringBuffer sb = new StringBuffer();
		sb.append("第一步：打开胎心仪，将音量调到最大\n");
		sb.append("第二步：将胎心仪连接盒子，并将盒子连接手机\n");
		sb.append("注意：此时不要用手或者其他物体接触胎心仪探头\n");
		tvTip.setText(sb.toString());

		tvCurrentFz = (TextView) findViewById(R.id.tvCurrentFz);

		// 显示当前阀值
		if (mConfig.isLoadConfig()) {
			// Falls back to 30 when no threshold has been saved yet.
			final int currentFz = mConfig.getInt("CURRENT_FAZHI", 30);

			tvCurrentFz.setText("当前阀值：" + String.valueOf(currentFz));
		}
	}

	private void initEvent() {
		btnAjust.setOnClickListener(this);
		topBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnAjust:

			// Taps during a running calibration are ignored.
			if (!mIsRecording) {

				// Cleared first so the new read loop's condition holds.
				isFazhiSetted = false;
				mIsRecording = true;

				btnAjust.setEnabled(false);
				btnAjust.setText("调教中...");

				fileLoger.debug("\n======开始调校参数======\n");

				// If the default recorder failed to initialize, a recorder from
				// RecorderInitializeUtil is accepted only at 8000 Hz, 16-bit PCM and mono, because
				// the conversion assumes that format.
				if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
					mRecorder.startRecording();
					startRecording();

				} else {

					mRecorder = RecorderInitializeUtil.findAudioRecord();

					if (mRecorder.getSampleRate() != SAMPLE_RATE) {
						Toast.makeText(AjustActivity.this,
								"初始化录音失败，您的手机不支持指定的录音格式-1",
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (mRecorder.getAudioFormat() != AudioFormat.ENCODING_PCM_16BIT) {

						Toast.makeText(AjustActivity.this,
								"初始化录音失败，您的手机不支持指定的录音格式-2",
								Toast.LENGTH_SHORT).show();

						return;
					}
					if (mRecorder.getChannelConfiguration() != AudioFormat.CHANNEL_IN_MONO) {

						Toast.makeText(AjustActivity.this,
								"初始化录音失败，您的手机不支持指定的录音格式-3",
								Toast.LENGTH_SHORT).show();
						return;
					}
					mRecorder.startRecording();
					startRecording();
				}
			}
			break;

		case R.id.top_left:

			finishActivity();

			break;

		default:
			break;
		}
	}

	private void startRecording() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Stops when the eighth buffer sets isFazhiSetted or when onDestroy clears
					// mIsRecording.
					while (mIsRecording && !isFazhiSetted) {

						int readSize = mRecorder.read(mBuffer, 0,
								mBuffer.length);

						if (readSize > 0) {
							// A copy is passed because the next read overwrites mBuffer while the
							// worker thread is still processing.
							convertData(mBuffer.clone());
						}
					}

					mRecorder.stop();

				} catch (Exception e) {
					ToastUtils.showShort(e.getMessage());
				} finally {

					// Sent even after an exception, so the handler always resets the button and
					// the recording flag.
					handler.sendEmptyMessage(17);
				}
			}

		}).start();
	}

	// 录音数据赋转成预览数据以便效率高地进行计算
	private void convertData(final short[] cache) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				int[] data = new int[BUFFER_SIZE / 2];

				for (int i = 0; i < (BUFFER_SIZE / 2); i++) {

					// Takes the top byte of the offset sample and measures its distance from 127.
					// For example, sample 0 gives 32768>>8=128, so 1; sample -32768 gives 0, so
					// 127; sample 32767 gives 255, so 128.
					int intvalue = (((int) (cache[i]) + 32768) >> 8);

					if (intvalue >= 127) {
						data[i] = intvalue - 127;
					} else {
						data[i] = 127 - intvalue;
					}
				}

				setDetectParamMidle(data);
			}
		}).start();
	}

	// 设置调教参数
	private void setDetectParamMidle(int[] mConverted) {

		// 为了实现更加精准的调教，分8次进行调教，取中位数
		if (settingBufferCount < 8 && !isFazhiSetted) {

			// Cleared so each log entry shows only this buffer.
			strDataList.clear();
			int bufferSize = mConverted.length;

			for (int i = 0; i < bufferSize; i++) {
				strDataList.add(String.valueOf(mConverted[i]));
				// Fills the next 1000 slots of the 8000-value store.
				mAllBuffer[addBufferAdded] = mConverted[i];
				addBufferAdded++;
			}

			Log.v("1000组数据添加后的时间：", "" + System.currentTimeMillis());

			++settingBufferCount;

			fileLoger.debug("\n\n\n第" + settingBufferCount + "组数据:\n"
					+ strDataList.toString());

			if (settingBufferCount == 8) {

				// This is the median step. After the ascending sort, index 4000 is the upper of
				// the two middle values; it is multiplied by 10, so a middle value of 3 gives a
				// threshold of 30.
				isFazhiSetted = true;

				// 将音频输入数据进行排序
				doBubbleSort(mAllBuffer);

				// 计算出最终的阀值
				final int finalFazhi = mAllBuffer[mAllBuffer.length / 2]
						* AJUST_MULTIPLE;

				// 清零
				settingBufferCount = 0;
				addBufferAdded = 0;

				// 更新界面UI上的阀值
				Message msg = new Message();
				// Code 16 carries the threshold in arg1 to the main thread, where the label is
				// updated.
				msg.what = 16;
				msg.arg1 = finalFazhi;
				handler.sendMessage(msg);

				Log.v(TAG, "阀值设置为: " + String.valueOf(finalFazhi));

				fileLoger.debug("\n\n\n======调校结束======");
				fileLoger.debug("\n阀值设置为: " + finalFazhi);

				// 保存阀值
				if (mConfig.isLoadConfig()) {
					// Saved under the same key that initView reads.
					mConfig.setInt("CURRENT_FAZHI", finalFazhi);
				}
			}
		}
	}

	// 数据升序排列
	private void doBubbleSort(int[] src) {
		int j;
		int temp;
		int k = src.length;

		// Pass i swaps until the smallest remaining value sits at i, sorting ascending in place;
		// 8000 values take about 32 million comparisons.
		for (int i = 0; i < k; i++) {

			for (j = i + 1; j < k; j++) {
				if (src[i] > src[j]) {
					temp = src[j]; // 交换操作
					src[j] = src[i];
					src[i] = temp;
				}
			}
		}
	}

	// 更新UI
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Created with no looper argument as a field of the activity, so messages run on the main
		// thread, where views may be touched.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 校准完成
			case 16:
				final int finalFazhi = msg.arg1;
				tvCurrentFz.setText("当前阀值：" + finalFazhi);
				break;

			case 17:
				// Clearing the flag lets the next tap start a new run.
				mIsRecording = false;
				btnAjust.setText("开始校准");
				btnAjust.setEnabled(true);

				break;

			default:
				break;
			}
		}
	};

	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	private class HeadsetPlugReceiver extends BroadcastReceiver {

		private static final String TAG = "HeadsetPlugReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {

			// State 0 means unplugged and 1 means plugged; any other value is ignored.
			if (intent.hasExtra("state")) {

				if (intent.getIntExtra("state", 0) == 0) {

					mIsHeadsetPlugin = false;
					btnAjust.setEnabled(false);

					Toast.makeText(AjustActivity.this, "盒子未连接",
							Toast.LENGTH_SHORT).show();
					Log.v(TAG, "耳机未连接");

				} else if (intent.getIntExtra("state", 0) == 1) {

					mIsHeadsetPlugin = true;
					btnAjust.setEnabled(true);

					Toast.makeText(AjustActivity.this, "盒子已连接",
							Toast.LENGTH_SHORT).show();
					Log.v(TAG, "耳机已连接");
				}
			}
		}
	}

}
