package com.lorrolio.util;

/**
 * LAME's stream encoder through JNI (src/main/jni/lame_jni.c): init, then encode blocks of 16-bit
 * samples, flush the last frames and close.
 */
public class LameUtil {
    static {
        System.loadLibrary("mp3lame");
    }

    public static native void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality);

    /**
     * @return the MP3 bytes written into mp3buf, negative on error
     */
    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
