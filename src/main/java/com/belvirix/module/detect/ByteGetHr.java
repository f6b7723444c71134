/*
 * Estimates a heart rate from 1000-sample 16-bit PCM blocks. Each block is rectified around 127,
 * thresholded and reduced to 100 peaks; after 20 blocks the 2000 peaks get a 5-point running sum,
 * the lag with the largest autocorrelation becomes the beat period, and that period is
 * median-filtered and tracked before conversion to beats per minute. Results and each converted
 * block go to the single static IHRCallback; callers serialize calls, as MP3Recorder does by
 * locking the instance.
 */
package com.belvirix.module.detect;

import android.content.Context;
import android.util.Log;

import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;

public class ByteGetHr {

	public static final int BPM_NOT_READY = 0;
	public static final int BPM_COMPUTE_ERROR = 1;
	public static final int BPM_DATA_ERROR = 2;

	public static final int MIN_BPM = 50;
	public static final int MAX_BPM = 210;

	public static final int MIN_NORMAL_BPM = 120;
	public static final int MAX_NORMAL_BPM = 160;

	private Context context;
	private SmkConfig mConfig;
	private int DETECT_FAZHI = 30;
	private double DETECT_SCALE = 1;

	public ByteGetHr(Context context) {
		this.context = context;
		mConfig = PreferenceConfig.getPreferenceConfig(context);
		mConfig.loadConfig();
		if (mConfig.isLoadConfig()) {
			// Threshold and scale stay 30 and 1.0 when the stored config is not loaded.
			DETECT_FAZHI = mConfig.getInt("CURRENT_FAZHI", 30);
			DETECT_SCALE = mConfig.getDouble("CURRENT_SCALE", 1.0);
		}
	}

	private static IHRCallback iHrCallback;

	public static void registerHRCallback(IHRCallback cb) {
		iHrCallback = cb;
	}

	public static void unRegisterHRCallback() {
		iHrCallback = null;
	}

	public static boolean isBpmAvailable(int bpm) {
		return bpm >= MIN_BPM && bpm <= MAX_BPM;
	}

	public static boolean isBpmNormal(int bpm) {
		return bpm >= MIN_NORMAL_BPM && bpm <= MAX_NORMAL_BPM;
	}

	
	/**
	 * Static, so every instance writes the same last result; 0 means no valid rate and is also set
	 * for a bad block.
	 */
	static int bpm = 0;

	int[] data_buffer = new int[2000];
	int[] data_buffer_temp = new int[5];
	int[] data_buffer_final = new int[2000];
	long[] B_DATA = new long[5];
	long ref = 0;
	int COM_N = 0;
	int count_round = 0;
	int r_min = 230;
	int r_max = 960;
	int r_times = 2000;

	public void WriteToSoundFile(short[] cache) {
		int[] data_temp;
		if (cache == null || cache.length != 1000) {
			bpm = 0;
			return;
		}

		int[] data = new int[1000];
		data_temp = new int[1000];

		// Precedence makes this ((scaled + 32768) >> 8): a sample of 0 gives 128, distance 1 from
		// 127, zeroed by threshold 30; a sample of 10000 gives 167, distance 40, kept.
		for (int i = 0; i < 1000; i++) {
			// 乘以缩放系数后 +32768 并右移 8 位，转换到一个字节的范围
			data_temp[i] = (int) (cache[i] * DETECT_SCALE) + 32768 >> 8;
			// 取绝对值//0点为127开始浮动
			int intvalue = data_temp[i];
			if (intvalue >= 127) {
				data[i] = intvalue - 127;
			} else {
				data[i] = 127 - intvalue;
			}
			// 低于阈值的数据视为噪声
			if (data[i] < DETECT_FAZHI) {
				data[i] = 0;
			}
		}

		if (iHrCallback != null) {
			iHrCallback.showRealTimeDataConverted(data);
		}
		Add_buffer(data, 1000);
		// 20 blocks at 8000 Hz is 2.5 s of audio per estimate.
		if (count_round == 20) {
			// 对缓冲区做长度为 5 的滑动求和
			for (int i = 0; i < 2000; i++) {
				// data_buffer_temp is a field, so the first four sums also include the last values
				// of the previous cycle.
				data_buffer_temp[0] = data_buffer_temp[1];
				data_buffer_temp[1] = data_buffer_temp[2];
				data_buffer_temp[2] = data_buffer_temp[3];
				data_buffer_temp[3] = data_buffer_temp[4];
				data_buffer_temp[4] = data_buffer[i]; 
				data_buffer_final[i] = data_buffer_temp[0]+ data_buffer_temp[1]+ data_buffer_temp[2]
						+ data_buffer_temp[3]+ data_buffer_temp[4];
			}
			calculateBpm();
			count_round = 0;
		}

	}

	// 每 10 个点取最大值存入缓冲区，每轮 100 个
	private void Add_buffer(int[] data, int cbLength) {

		for (int i = 0; i * 10 < cbLength; i++) {
			int max = 0;
			for (int j = 0; j < 10; j++) {
				if (max < data[i * 10 + j]) {
					max = data[i * 10 + j];
				}
			}
			data_buffer[count_round * 100 + i] = max;
		}
		count_round++;
	}

	/**
	 * Tracks a reference period ref: an input within 5% of ref moves ref a quarter of the way
	 * toward it (ref 400, x 412 gives tt 12, then 3, so ref 403); otherwise, if the last three raw
	 * periods agree within 5%, ref jumps to the newest; otherwise ref stays and COM_N counts the
	 * miss.
	 */
	long HR_BPM(long x){
		long t1 = 0, t2 = 0, tt;
		if (B_DATA[0] > B_DATA[1])t1 = B_DATA[0]-B_DATA[1];else t1 = B_DATA[1]-B_DATA[0];
		if (B_DATA[1] > B_DATA[2])t2 = B_DATA[1]-B_DATA[2];else t2 = B_DATA[2]-B_DATA[1];
		if(ref == 0){
			ref = x;
		}else{
			if(ref > x)tt = ref-x;else tt = x-ref;			
			
			if (tt <= ref/20) { //BPM在微小范围内波动
				COM_N=0;
				tt = tt>>2;
				if(ref > x)ref = ref-tt;else ref = ref+tt;
			}else if (t1 <= B_DATA[1]/20 && t2 <= B_DATA[1]/20) {
				COM_N=0;
				ref = B_DATA[0]; //最近几个输入点稳定，采用最新值
			}else{
				COM_N ++;
			}
			
		}
		return ref;
	}
	
	// 取最近 5 个周期的中值进行平滑
	long FHR_BPM(long pwm){
		int i;
		long l,T_DATA[] = new long[5];
		
		for (i = 4; i > 0; i--) B_DATA[i] = B_DATA[i-1];
		B_DATA[0] = pwm;
		
		// While B_DATA[2] is still 0, as in the first two cycles, the newest raw period is
		// returned; afterwards the descending sort puts the middle of the five history values,
		// zeros included, at T_DATA[2].
		if(B_DATA[2] != 0){
			for(i=0;i<5;i++)T_DATA[i]=B_DATA[i];
			for(int j=0;j<4;j++)
			for(int k=j+1;k<5;k++)
			   if(T_DATA[j] < T_DATA[k]){long temp=T_DATA[j];T_DATA[j]=T_DATA[k];T_DATA[k]=temp;}
			l = HR_BPM(T_DATA[2]);
		}else{
			l = B_DATA[0];
		}	
		return l;
	}
	
	private void calculateBpm() {

		bpm = 1;
		long s1, s = 0;
		// Lags 230 to 959 at 800 decimated points per second span about 209 down to 50 bpm.
		long fhr_r_max = 0;

		// 找出自相关最大的周期
		for (int j = r_min; j < r_max; j++) {
			s1 = autocorrelation(j);

			if (s1 > s) {
				fhr_r_max = j;
				s = s1;
			}
		}

		fhr_r_max = FHR_BPM(fhr_r_max);

		Log.v("平缓后胎心周期：", String.valueOf(fhr_r_max));
		
		 if (fhr_r_max != 0){
			
	            // bpm = 48000 / period because decimation leaves 800 points per second and 60 ×
	            // 800 = 48000; a period of 400 gives 120 bpm.
	            if(fhr_r_max<r_min || fhr_r_max>r_max){
	                Log.v("shortGetHR","error bpm fhr_r_max "+fhr_r_max);
	                bpm = 0;
	                }else
	            bpm = (int) (48000 / fhr_r_max);
	        }else bpm=0;

		if (iHrCallback != null) {
			iHrCallback.setHR(bpm);
		}

		Log.v("计算得出胎心率：", "______" + String.valueOf(bpm));

	}

	// 计算延迟为 k 时的自相关值
	private long autocorrelation(int k) {

		long rk = 0;

		for (int i = 0; i < r_times - k; i++) {
			int j = i + k;
			if (j < r_times) {
				rk = rk + data_buffer_final[i] * data_buffer_final[j];
			}
		}

		return rk;
	}

}
