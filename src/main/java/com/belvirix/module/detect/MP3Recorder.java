/*
 * Runs one recording session: the constructor creates the AudioRecord, initializes LAME and starts
 * the encoder thread; the caller sets the detecting and headset flags, then calls start, which
 * reads blocks on a new urgent-audio thread. Each block goes to computeHr and, if writing is on,
 * to the encoder; ByteGetHr results return through setHR and showRealTimeDataConverted and are
 * forwarded to the static IMp3RecorderCallback. When the loop ends the AudioRecord is released and
 * set to null, so an instance records only once.
 */
package com.belvirix.module.detect;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Message;

import com.lorrolio.util.LameUtil;

import java.io.File;
import java.io.IOException;

/**
 * Reads 1000-sample blocks and hands each to ByteGetHr for heart rate. When isWriteFile is set,
 * it also passes each block to the MP3 encoder.
 */
public class MP3Recorder implements IHRCallback {
	// 音频获取源
	private AudioRecord mAudioRecord = null;
	private boolean mIsDetecting = false;
	/**
	 * The read loop also needs this true; clearing it ends recording just as stop does.
	 */
	private boolean mIsHeadsetPlugin = false;
	private boolean isWriteFile = false;
	// 将音频信息写入这个文件中
	private File mRecordFile;
	// 读取缓存音频数据的缓冲区
	private short[] mPCMBuffer;
	private int mVolume;
	private static final int MAX_VOLUME = 2000;
	private DataEncodeThread mEncodeThread;
	/**
	 * Static and public, so one receiver serves every instance.
	 */
	public static IMp3RecorderCallback iRecorderCallback;
	private ByteGetHr bghr;

	/**
	 * 录音的时候传入当前配置的文件保存路径
	 * 
	 * @param recordFile
	 */
	public MP3Recorder(Context context, File recordFile) throws Exception {
		mRecordFile = recordFile;
		bghr = new ByteGetHr(context);
		// Registers statically, replacing any receiver set earlier.
		ByteGetHr.registerHRCallback(this);
		initAudioRecorder();
	}

	/**
	 * 每次开始录音时重新配置新的文件
	 * 
	 * @param newRecordFile
	 */
	public void newMp3File(File newRecordFile) {
		mRecordFile = newRecordFile;
	}

	/**
	 * 开始录音
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		// start does nothing unless mIsDetecting was already set true through setmIsDetecting or
		// setmIsRecording.
		if (mIsDetecting) {
			mAudioRecord.startRecording(); // 读取数据
			new Thread() {
				@Override
				public void run() {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

					mIsDetecting = true;
					while (mIsDetecting && mIsHeadsetPlugin) {
						// 读取录音数据
						int readSize = mAudioRecord.read(mPCMBuffer, 0, AudioConfig.READ_RECORD_SHORT_SIZE);

						// The whole 1000-short buffer is analysed even when readSize is smaller,
						// so its tail then holds an earlier read's samples; the encoder gets only
						// readSize.
						if (readSize > 0) {
							// 计算胎心率
							computeHr();

							if (isWriteFile) {
								mEncodeThread.addTask(mPCMBuffer, readSize);
							}

						}
					}
					mAudioRecord.stop();
					mAudioRecord.release();
					mAudioRecord = null;
					// 告诉encodeThread 结束录音
					Message msg = Message.obtain(mEncodeThread.getHandler(), 1);
					msg.sendToTarget();
				}

			}.start();
		}

	}

	private void computeHr() {
		// One thread per block, each with its own copy, since the next read refills mPCMBuffer;
		// the bghr lock keeps ByteGetHr processing blocks one at a time.
		final short[] block = mPCMBuffer.clone();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (bghr) {
						bghr.WriteToSoundFile(block);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	@Override
	public void setDetectParam(int[] data) {

	}

	public int getVolume() {
		return mVolume;
	}

	/**
	 * 获取最大音量
	 */
	public int getMaxVolume() {
		return MAX_VOLUME;
	}

	public void stop() {
		mIsDetecting = false;// 线程结束后会调用 mAudioRecord.stop()
	}

	/**
	 * 是否正在检测
	 */
	public boolean isRecording() {
		return mIsDetecting;
	}

	/**
	 * 初始化录音
	 */
	private void initAudioRecorder() throws Exception {

		// 2000 bytes at 16 bits is 1000 samples, one read block.
		mAudioRecord = new AudioRecord(AudioConfig.DEFAULT_AUDIO_SOURCE,
				AudioConfig.DEFAULT_SAMPLING_RATE,
				AudioConfig.DEFAULT_CHANNEL_CONFIG,
				AudioConfig.DEFAULT_AUDIO_FORMAT.getAudioFormat(),
				AudioConfig.RECORD_BUFFER_SIZE);

		// 初始化进行读取数据的短整形数组
		mPCMBuffer = new short[AudioConfig.READ_RECORD_SHORT_SIZE];

		LameUtil.init(AudioConfig.DEFAULT_SAMPLING_RATE,
				AudioConfig.DEFAULT_LAME_IN_CHANNEL,
				AudioConfig.DEFAULT_SAMPLING_RATE,
				AudioConfig.DEFAULT_LAME_MP3_BIT_RATE,
				AudioConfig.DEFAULT_LAME_MP3_QUALITY);

		// mRecordFile is handed over here during construction; a later newMp3File only replaces
		// the field.
		mEncodeThread = new DataEncodeThread(mRecordFile, AudioConfig.READ_RECORD_SHORT_SIZE);

		mEncodeThread.start();
		mAudioRecord.setRecordPositionUpdateListener(mEncodeThread,
				mEncodeThread.getHandler()); // 设置录音位置更新的回调
		// 200 frames at 8000 Hz is one notification every 25 ms.
		mAudioRecord.setPositionNotificationPeriod(AudioConfig.FRAME_COUNT);// 设置通知频率
														// 当录制的音频帧等于framePeriod时，通过 OnRecordPositionUpdateListener
														// 调用onPeriodicNotification方法
	}

	public AudioRecord getRecorder() {
		return mAudioRecord;
	}

	/**
	 * Called on the analysis thread started by computeHr, not the reading thread; 0 means no valid
	 * rate.
	 */
	@Override
	public void setHR(int bpm) {
		if (iRecorderCallback != null) {
			iRecorderCallback.setBpm(bpm);
		}
	}

	@Override
	public void showRealTimeDataConverted(int[] data) {
		if (iRecorderCallback != null) {
			iRecorderCallback.showDataConverted(data);
		}
	}

	public void setmIsRecording(boolean mIsRecording) {
		this.mIsDetecting = mIsRecording;
	}

	public void setmIsHeadsetPlugin(boolean mIsHeadsetPlugin) {
		this.mIsHeadsetPlugin = mIsHeadsetPlugin;
	}

	/**
	 * Same flag as setmIsRecording.
	 */
	public void setmIsDetecting(boolean mIsRecording) {
		this.mIsDetecting = mIsRecording;
	}

	public void setWriteFile(boolean isWriteFile) {
		this.isWriteFile = isWriteFile;
	}

	public static void registerRecorderCallback(IMp3RecorderCallback cb) {
		iRecorderCallback = cb;
	}

	public static void unregisterRecorderCallback() {
		// Clears both static receivers, so ByteGetHr results no longer reach this class.
		iRecorderCallback = null;
		ByteGetHr.unRegisterHRCallback();
	}
}
