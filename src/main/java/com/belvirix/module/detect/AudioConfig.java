/*
 * Constants for microphone capture and MP3 encoding: 8000 Hz mono 16-bit PCM read in 1000-sample
 * blocks of 125 ms each, with an AudioRecord buffer of 2000 bytes, which also holds 1000 samples.
 */
package com.belvirix.module.detect;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * 录音相关配置
 *
 */
public class AudioConfig {
    
    /**
     * 录音位宽，这里我们使用16位
     */
    public final static PCMFormat DEFAULT_AUDIO_FORMAT = PCMFormat.PCM_16BIT;
    
    /**
     * 设置麦克风捕获原始信号的模拟音频源,这个一般不用管
     */
    public final static int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    /**
     * 录音的采样频率,这里我们使用8000
     */
    public final static int DEFAULT_SAMPLING_RATE = 8000;
    
    /**
     * 录制通道，这里我们使用的是单声道
     */
    public final static int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    /**
     * 录音位置通知的帧间隔
     */
    public final static int FRAME_COUNT = 200;
    
  
    /**
     * 每次读取的录音数据长度（short 个数）
     */
    public final static int READ_RECORD_SHORT_SIZE = 1000;
    
    /**
     * 录音缓冲区大小
     */
    public final static int RECORD_BUFFER_SIZE = 2000;
    
    /**
     * One input channel, matching the mono capture channel.
     */
    public final static int DEFAULT_LAME_IN_CHANNEL = 1;
    /**
     * LAME quality setting passed to LameUtil.init.
     */
    public final static int DEFAULT_LAME_MP3_QUALITY = 5;
    //这个值的大小可以影响录音的质量
    public final static int DEFAULT_LAME_MP3_BIT_RATE = 32;

}
