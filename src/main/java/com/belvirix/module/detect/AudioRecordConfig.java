/*
 * Recording constants and storage paths; the rate, read size, buffer size, channel and encoding
 * match those in AudioConfig.
 */
package com.belvirix.module.detect;

import android.media.AudioFormat;
import android.os.Environment;

public class AudioRecordConfig {

    /**
     * 采样频率，可选值 ：8000hz|11025hz|22050hz|44100hz
     */
    public static final int SAMPLE_RATE = 8000;


    /**
     * 按周期读取的缓冲区大小
     */
    public static final int READING_SHORT_BUFFER_SIZE = 1000;


    /**
     * Buffer size in bytes: at 16-bit samples, 2000 bytes hold 1000 samples.
     */
    public static final int AUDIORECORD_BUFFER_SIZE = 2000;


    /**
     * Recording state codes, each a distinct int from 0 to 3.
     */
    public static final int STATE_RECORDING = 0;
    public static final int STATE_NOT_READY = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_STOPED = 3;


    /**
     * Paths are built once, when the class loads, from the external storage directory at that
     * moment; each ends with a slash so file names can be appended.
     */
    public static final String AUDIO_FILE_SAVE_DIR = Environment.getExternalStorageDirectory() + "/Babyfun/audio/";
    public static final String AUDIO_MIXED_FILE_TEMP_DIR = Environment.getExternalStorageDirectory() + "/Babyfun/mixed/temp/";
    public static final String AUDIO_MIXED_FILE_SAVE_DIR = Environment.getExternalStorageDirectory() + "/Babyfun/mixed/";
    /**
     * Download contain 2 parts 1 detect 2 music
     */
    public static final String DOWN_RECORD_FILE_SAVE_DIR = Environment.getExternalStorageDirectory() + "/Babyfun/audio/download/detect/";
    public static final String DOWN_FETALMUSIC_FILE_SAVE_DIR = Environment.getExternalStorageDirectory() + "/Babyfun/audio/download/fetalmusic/";
    
    /**
     * A fixed file path under AUDIO_FILE_SAVE_DIR.
     */
    public static final String sampleFileUrl = AUDIO_FILE_SAVE_DIR + "20150323184835.wav";
    
    
    public static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    public static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;


}
