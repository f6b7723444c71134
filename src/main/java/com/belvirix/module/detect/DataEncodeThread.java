/*
 * Queues copies of recorded PCM blocks and encodes them to MP3 on this thread's looper. start()
 * must run before getHandler(), because the Handler is only made there and getHandler() returns
 * null until then. mTasks is a synchronized list shared by the callers of addTask and processData.
 * Each periodic notification from the recorder encodes one block. Sending PROCESS_STOP to the
 * handler drains the queue, flushes and closes LAME and the file, and ends the looper; no encoding
 * may follow it.
 */
package com.belvirix.module.detect;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorrolio.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Encodes the recorded blocks to MP3 on its own thread: each block handed in is copied and queued,
 * queued blocks are encoded whenever the recorder reports progress, and message 1 ends the recording
 * (the rest is encoded, LAME flushed and closed, the file closed).
 */
public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final int PROCESS_STOP = 1;

    private final FileOutputStream mFileOutputStream;

    private final byte[] mMp3Buffer;

    private final List<short[]> mTasks = Collections.synchronizedList(new LinkedList<short[]>());

    private Handler mHandler;

    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        this.mFileOutputStream = new FileOutputStream(file);
        // Room for the encoder's output for one block. For example, bufferSize 1000 gives 7200 +
        // 1000 * 2 * 1.25 = 9700 bytes.
        this.mMp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
    }

    @Override
    public synchronized void start() {
        super.start();
        // This comes after super.start(), because getLooper() waits until the thread's looper
        // exists.
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROCESS_STOP) {
                    while (processData() > 0) {
                        // encode what is left
                    }
                    // Pending messages are dropped before the stream is closed, so nothing queued
                    // runs against the closed file.
                    removeCallbacksAndMessages(null);
                    flushAndRelease();
                    // Quitting the looper ends the thread once the flush is done.
                    getLooper().quit();
                }
            }
        };
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void addTask(short[] rawData, int readSize) {
        // Only the first readSize samples are queued, as a copy, so later writes into rawData
        // leave the queued block unchanged.
        mTasks.add(Arrays.copyOf(rawData, readSize));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Encodes one block per notification; anything still queued waits for the next
        // notification or for PROCESS_STOP.
        processData();
    }

    /**
     * Encodes one queued block.
     *
     * @return the samples encoded, 0 when nothing was queued
     */
    private int processData() {
        if (mTasks.isEmpty()) {
            return 0;
        }
        short[] data = mTasks.remove(0);
        // The same samples are passed as both channels; the result is the number of MP3 bytes
        // written into mMp3Buffer.
        int encoded = LameUtil.encode(data, data, data.length, mMp3Buffer);
        if (encoded > 0) {
            try {
                // A failed write is printed and that block's audio is lost; the method still
                // returns the sample count, so draining goes on.
                mFileOutputStream.write(mMp3Buffer, 0, encoded);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data.length;
    }

    private void flushAndRelease() {
        // The flush output goes into the same buffer; the finally block closes the file and LAME
        // even if the write throws.
        int flushResult = LameUtil.flush(mMp3Buffer);
        try {
            if (flushResult > 0) {
                mFileOutputStream.write(mMp3Buffer, 0, flushResult);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LameUtil.close();
        }
    }
}
