package com.lorrolio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import com.belvirix.module.detect.PCMFormat;

public class AudioConfig {
    public static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    public static final int DEFAULT_SAMPLING_RATE = 8000;
    // 오디오 녹음 샘플 포맷 PCM 16비트
    public static final PCMFormat DEFAULT_AUDIO_FORMAT = PCMFormat.PCM_16BIT;
    // Mono: 채널 1개
    public static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    /**
     * LAME bit rate in kbps, low to match 8000 Hz mono speech.
     */
    public static final int DEFAULT_LAME_MP3_BIT_RATE = 32;
    // pretty high quality
    public static final int DEFAULT_LAME_MP3_QUALITY = 2;
    /**
     * Must agree with the mono channel config; change both together.
     */
    public static final int DEFAULT_LAME_IN_CHANNEL = 1;

    // Buffer For Read Record Max Size
    public static final int READ_RECORD_SHORT_SIZE = 1000;

    public static final int RECORD_BUFFER_SIZE = 2000;

    public static final int FRAME_COUNT = 200;

}
