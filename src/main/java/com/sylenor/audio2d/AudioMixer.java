/*
 * Mixes two PCM or WAV sound files into one PCM or WAV output file, either on a background thread
 * or on the caller's thread. The setters check file extensions and that the inputs exist. The
 * start methods copy the current settings into a MixThread, which skips 44 header bytes of each
 * WAV input, scales each stream by its volume, mixes the two byte by byte and writes the result,
 * optionally looping the shorter input. Results reach the AudioMixListener as messages posted to a
 * Handler on the creating thread's looper, or on the main looper. mStateLock serialises starting
 * and stopping, and both start methods first stop and wait for any running mix.
 */
package com.sylenor.audio2d;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AudioMixer {

    private static final String LOG_TAG = "AudioMixer";
    /**
     * Size of every read and of the output buffer, 10240 bytes; each pass of the mix loop reads at
     * most this many bytes from the longer input.
     */
    private static final int BUFFER_SIZE = 1024 * 10;// 10kb
    /**
     * Message codes posted from the mixing thread to EventHandler, which maps them to onError,
     * onComplete and onCancel.
     */
    private static final int MSG_ERROR = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_CANCEL = 3;
    public static final int MIX_STATE_STOPPED = 0;
    public static final int MIX_STATE_MIXING = 1;
    /**
     * NONE ends the output at the longer input without looping. BASEON_LONG loops the shorter
     * input until the longer one ends. BASEON_FIRST and BASEON_SECOND let that file's length
     * decide the output length. BASEON_SHORT ends the output at the shorter input.
     */
    public static final int CYCLE_MODE_NONE = 0;
    public static final int CYCLE_MODE_BASEON_FIRST = 1;
    public static final int CYCLE_MODE_BASEON_SECOND = 2;
    public static final int CYCLE_MODE_BASEON_LONG = 3;
    public static final int CYCLE_MODE_BASEON_SHORT = 4;

    private AudioSetting mAudioSetting;
    private File mOutMixedFile;
    private int mOutMixedFileType;
    private File mFirstSoundFile;
    private int mFirstSoundFileType;
    private File mSecondSoundFile;
    private int mSecondSoundFileType;
    /**
     * Gains applied to each input's 16-bit samples; exactly 1.0 skips scaling, and no range is
     * enforced here because each scaled sample is clamped to the short range.
     */
    private double mFirstVolume = 1.0;
    private double mSecondVolume = 1.0;
    private boolean mCancelled = false;
    private int mCycleMode = CYCLE_MODE_NONE;
    private EventHandler mEventHandler;
    private AudioMixListener mAudioMixListener;
    private MixThread mMixThread;
    /**
     * Guards creating, starting and stopping mMixThread; startMixingBlock holds it for the whole
     * mix, so a concurrent stopMixing waits until that mix ends.
     */
    public final Object mStateLock = new Object();
    /**
     * Set to MIXING on start and back to STOPPED by stopMixing or by the finally block of
     * mixSound; it is volatile because the mix thread writes it while other threads read it.
     */
    private volatile int mMixState = MIX_STATE_STOPPED;

    /**
     * Binds the event handler to the calling thread's looper when there is one, otherwise to the
     * main looper, so listener callbacks run on that thread; with neither, mEventHandler stays
     * null and no callbacks are delivered. Every public constructor reaches this through the
     * five-argument or seven-argument form.
     */
    private AudioMixer() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(looper);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(looper);
            } else {
                mEventHandler = null;
            }
        }
    }

    /**
     * String paths are wrapped in File objects; the shorter constructors pass CYCLE_MODE_NONE and
     * a null setting down the chain.
     */
    public AudioMixer(String firstSoundFile, String secondSoundFile, String outMixedFile)
            throws IllegalArgumentException {
        this(new File(firstSoundFile), new File(secondSoundFile), new File(outMixedFile), CYCLE_MODE_NONE);
    }

    public AudioMixer(File firstSoundFile, File secondSoundFile, File outMixedFile)
            throws IllegalArgumentException {
        this(firstSoundFile, secondSoundFile, outMixedFile, CYCLE_MODE_NONE);
    }

    public AudioMixer(String firstSoundFile, String secondSoundFile, String outMixedFile,
                      int cycleMode) throws IllegalArgumentException {
        this(new File(firstSoundFile), new File(secondSoundFile), new File(outMixedFile), cycleMode);
    }

    public AudioMixer(File firstSoundFile, File secondSoundFile, File outMixedFile,
                      int cycleMode) throws IllegalArgumentException {
        this(firstSoundFile, secondSoundFile, outMixedFile, null, cycleMode);
    }

    public AudioMixer(String firstSoundFile, String secondSoundFile, String outMixedFile,
                      AudioSetting audioSetting, int cycleMode) throws IllegalArgumentException {
        this(new File(firstSoundFile), new File(secondSoundFile), new File(outMixedFile), audioSetting, cycleMode);
    }

    /**
     * Checks run in order and the first failure throws: the first input, the second input, then
     * the output extension. A null audioSetting then falls back to the AudioUtils default, and an
     * invalid cycle mode throws last.
     */
    public AudioMixer(File firstSoundFile, File secondSoundFile, File outMixedFile,
                      AudioSetting audioSetting, int cycleMode) throws IllegalArgumentException {
        this();
        setFirstSoundFile(firstSoundFile);
        setSecondSoundFile(secondSoundFile);
        setOutMixedFile(outMixedFile);
        setAudioSetting(audioSetting);
        setCycleMode(cycleMode);
    }

    /**
     * Runs the same checks as the five-argument form, then stores the two volumes without checking
     * their range.
     */
    public AudioMixer(File firstSoundFile, double firstVolume, File secondSoundFile, double secondVolume,
                      File outMixedFile, AudioSetting audioSetting, int cycleMode) throws
            IllegalArgumentException {
        this();
        setFirstSoundFile(firstSoundFile);
        setSecondSoundFile(secondSoundFile);
        setOutMixedFile(outMixedFile);
        setAudioSetting(audioSetting);
        setCycleMode(cycleMode);

        // setAudioVolume
        mFirstVolume = firstVolume;
        mSecondVolume = secondVolume;
    }

    public double getFirstVolume() {
        return mFirstVolume;
    }

    public void setFirstVolume(double volume) {
        mFirstVolume = volume;
    }

    public double getSecondVolume() {
        return mSecondVolume;
    }

    public void setSecondVolume(double volume) {
        mSecondVolume = volume;
    }

    public AudioSetting getAudioSetting() {
        return mAudioSetting;
    }

    /**
     * Null selects AudioUtils.getDefaultRecordSetting(); the setting supplies the sample rate,
     * channel count and bits per sample that go into a WAV output header.
     */
    public void setAudioSetting(AudioSetting audioSetting) {

        if (audioSetting == null) {
            mAudioSetting = AudioUtils.getDefaultRecordSetting();
        } else {
            mAudioSetting = audioSetting;
        }
    }

    public File getOutMixedFile() {
        return mOutMixedFile;
    }

    /**
     * Only the extension is checked, so the file need not exist yet; "out.mp3" throws
     * IllegalArgumentException, and any existing file with a valid name is deleted when mixing
     * starts.
     */
    public void setOutMixedFile(File outMixedFile) {
        int fileType = AudioFileType.getFileTypeByName(outMixedFile.getName());
        if (fileType != AudioFileType.FILE_TYPE_PCM &&
                fileType != AudioFileType.FILE_TYPE_WAV) {
            throw new IllegalArgumentException("does not support this out file type currently=" + outMixedFile);
        }
        mOutMixedFile = outMixedFile;
        mOutMixedFileType = fileType;
    }

    public File getFirstSoundFile() {
        return mFirstSoundFile;
    }

    /**
     * Rejects an unknown extension first, then a path that is missing or is a directory; on either
     * failure the previously set file and type stay in place.
     */
    public void setFirstSoundFile(File firstSoundFile) throws IllegalArgumentException {

        int fileType = AudioFileType.getFileTypeByName(firstSoundFile.getName());
        if (!checkSupportedFileType(fileType)) {
            throw new IllegalArgumentException("does not support this file type currently=" +
                    firstSoundFile);
        }
        if (!firstSoundFile.exists() || !firstSoundFile.isFile()) {
            throw new IllegalArgumentException("file deos not exits=" + firstSoundFile);
        }
        mFirstSoundFile = firstSoundFile;
        mFirstSoundFileType = fileType;
    }

    public File getSecondSoundFile() {
        return mSecondSoundFile;
    }

    /**
     * Applies the same two checks as setFirstSoundFile, for the second input.
     */
    public void setSecondSoundFile(File secondSoundFile) throws IllegalArgumentException {

        int fileType = AudioFileType.getFileTypeByName(secondSoundFile.getName());
        if (!checkSupportedFileType(fileType)) {
            throw new IllegalArgumentException("does not support this file type currently=" +
                    secondSoundFile);
        }
        if (!secondSoundFile.exists() || !secondSoundFile.isFile()) {
            throw new IllegalArgumentException("file deos not exits=" + secondSoundFile);
        }
        mSecondSoundFile = secondSoundFile;
        mSecondSoundFileType = fileType;
    }

    /**
     * Any mode other than NONE reopens the shorter input when it runs out, unless the mode bases
     * the output on the shorter stream, in which case mixing stops at that point.
     */
    private boolean isCycleMix(int cycleMode) {
        return !(cycleMode == CYCLE_MODE_NONE);
    }

    /**
     * Valid modes form the range 0 to 4, so -1 or 5 is rejected.
     */
    public boolean isCycleModeValid(int cycleMode) {
        return !(cycleMode < CYCLE_MODE_NONE || cycleMode > CYCLE_MODE_BASEON_SHORT);
    }

    public int getCycleMode() {
        return mCycleMode;
    }

    /**
     * set cycle mode param.Can be used {@link #isCycleModeValid(int)}  check validity
     *
     * @param cycleMode mix cycle mode
     * @throws IllegalArgumentException cycle mode is invalid
     */
    public void setCycleMode(int cycleMode) throws IllegalArgumentException {
        // Rejecting before storing keeps mCycleMode within 0 to 4, since the field starts at NONE
        // and is set only here.
        if (!isCycleModeValid(cycleMode)) {
            throw new IllegalArgumentException("invalid cycle mode =" + cycleMode);
        }
        this.mCycleMode = cycleMode;
    }

    public void setAudioMixListener(AudioMixListener audioMixListener) {
        this.mAudioMixListener = audioMixListener;
    }

    /**
     * Only the PCM and WAV codes pass; FILE_TYPE_UNKNOWN and any other int give false.
     */
    public static boolean checkSupportedFileType(int fileType) {
        boolean isValid = false;
        switch (fileType) {
            case AudioFileType.FILE_TYPE_PCM:
            case AudioFileType.FILE_TYPE_WAV:
                isValid = true;
                break;
            default:
                break;
        }
        return isValid;
    }

    /**
     * Checks a name by its extension, ignoring case, so "a.PCM" passes.
     */
    public static boolean checkSupportedFileType(String filename) {
        int fileType = AudioFileType.getFileTypeByName(filename);
        return checkSupportedFileType(fileType);
    }

    public int getMixState() {
        return mMixState;
    }

    /**
     * Stops and waits for any previous mix, then copies the current files, volumes, cycle mode and
     * setting into a new thread, so setter calls made afterwards do not affect this run. It
     * returns at once, and the result arrives through the listener.
     */
    public void startMixing() {
        stopMixing();
        synchronized (mStateLock) {
            mMixState = MIX_STATE_MIXING;
            mMixThread = new MixThread(mOutMixedFile, mOutMixedFileType,
                    mFirstSoundFile, mFirstSoundFileType, mFirstVolume,
                    mSecondSoundFile, mSecondSoundFileType, mSecondVolume,
                    mCycleMode, mAudioSetting);
            mMixThread.start();
        }
    }

    /**
     * Runs the whole mix on the calling thread while holding mStateLock. An exception reaches the
     * caller and is not posted as MSG_ERROR, but success is still posted to the handler.
     */
    public void startMixingBlock() throws Exception {
        stopMixing();
        synchronized (mStateLock) {
            mMixState = MIX_STATE_MIXING;
            mMixThread = new MixThread(mOutMixedFile, mOutMixedFileType,
                    mFirstSoundFile, mFirstSoundFileType, mFirstVolume,
                    mSecondSoundFile, mSecondSoundFileType, mSecondVolume,
                    mCycleMode, mAudioSetting);
            mMixThread.doMixing();
        }
    }

    /**
     * Flags the running thread to cancel, which its read loop checks once per buffer, then polls
     * every 10 ms until the thread exits. An interrupt ends the wait early, and the reference is
     * cleared either way. The state becomes STOPPED even when no thread existed.
     */
    public void stopMixing() {
        synchronized (mStateLock) {
            if (mMixThread != null) {
                mMixThread.stopTask();
                while (mMixThread.isAlive()) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                mMixThread = null;
            }
            mMixState = MIX_STATE_STOPPED;
        }
    }

    /**
     * Delivers mix results on the handler's looper thread; the listener is read when the message
     * is handled, so a listener set after start still receives the result.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ERROR:
                    if (mAudioMixListener != null) {
                        mAudioMixListener.onError((Exception) msg.obj);
                    }
                    break;
                case MSG_SUCCESS:
                    if (mAudioMixListener != null) {
                        // The array order is fixed by doMixing: first input, second input, output.
                        File[] files = (File[]) msg.obj;
                        mAudioMixListener.onComplete(files[0], files[1], files[2]);
                    }
                    break;
                case MSG_CANCEL:
                    if (mAudioMixListener != null) {
                        mAudioMixListener.onCancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds its own copy of the mix parameters, taken at start; cancelled is volatile because
     * stopTask is called from another thread while the read loop checks it.
     */
    private class MixThread extends Thread {
        final File outMixedFile;
        final int outMixedFileType;
        final File firstSoundFile;
        final int firstSoundFileType;
        final File secondSoundFile;
        final int secondSoundFileType;
        final double firstGain;
        final double secondGain;
        final int cycleMode;
        final AudioSetting audioSetting;
        private volatile boolean cancelled = false;

        public MixThread(File outMixedFile, int outMixedFileType,
                         File firstSoundFile, int firstSoundFileType, double firstGain,
                         File secondSoundFile, int secondSoundFileType, double secondGain, int cycleMode,
                         AudioSetting audioSetting) {
            this.outMixedFile = outMixedFile;
            this.outMixedFileType = outMixedFileType;
            this.firstSoundFile = firstSoundFile;
            this.firstSoundFileType = firstSoundFileType;
            this.secondSoundFile = secondSoundFile;
            this.secondSoundFileType = secondSoundFileType;
            this.firstGain = firstGain;
            this.secondGain = secondGain;
            this.cycleMode = cycleMode;
            this.audioSetting = audioSetting;
        }

        void stopTask() {
            this.cancelled = true;
        }

        /**
         * Any exception deletes the partial output and posts MSG_ERROR with the exception. A
         * cancelled mix returns normally and is reported by doMixing instead.
         */
        @Override
        public void run() {
            try {
                doMixing();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Mixing music file error!", e);
                if (outMixedFile != null && outMixedFile.exists() && outMixedFile.isFile()) {
                    outMixedFile.delete();
                }
                if (mEventHandler != null) {
                    mEventHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                }
            }
        }

        /**
         * A thread cancelled before it begins posts nothing. Otherwise the old output is deleted
         * so a fresh file is written. After mixSound returns, the cancelled flag decides between
         * posting the three files as MSG_SUCCESS and deleting the partial output before posting
         * MSG_CANCEL.
         */
        private void doMixing() throws Exception {
            if (this.cancelled) {
                return;
            }
            if (outMixedFile.exists() && outMixedFile.isFile()) {
                outMixedFile.delete();
            }
            mixSound(firstSoundFile, firstSoundFileType, firstGain,
                    secondSoundFile, secondSoundFileType, secondGain,
                    outMixedFile, outMixedFileType, cycleMode, audioSetting);

            if (!this.cancelled) {
                if (mEventHandler != null) {
                    File[] files = {firstSoundFile, secondSoundFile, outMixedFile};
                    mEventHandler.obtainMessage(MSG_SUCCESS, files).sendToTarget();
                }
            } else {
                if (outMixedFile != null && outMixedFile.exists() && outMixedFile.isFile()) {
                    outMixedFile.delete();
                }

                if (mEventHandler != null) {
                    mEventHandler.obtainMessage(MSG_CANCEL).sendToTarget();
                }
            }

        }

        private void mixSound(File firstSoundFile, int firstSoundFileType, double firstGain,
                              File secondSoundFile, int secondSoundFileType, double secondGain,
                              File outFile, int outMixedFileType,
                              int cycleMode, AudioSetting audioSetting) throws IOException {

            boolean isCycleMix = isCycleMix(cycleMode);

            FileInputStream firstIn = null;
            FileInputStream secondIn = null;
            BufferedOutputStream bos = null;
            try {
                firstIn = new FileInputStream(firstSoundFile);
                secondIn = new FileInputStream(secondSoundFile);

                // If is wav file, skip wav file head info
                long firstRawDataLen = firstIn.getChannel().size();
                long secondRawDataLen = secondIn.getChannel().size();
                // The raw length counts only the bytes after a fixed 44-byte header; a 44,144-byte
                // WAV gives 44,100 data bytes.
                if (firstSoundFileType == AudioFileType.FILE_TYPE_WAV) {
                    firstRawDataLen = firstRawDataLen - 44;
                    firstIn.skip(44);
                }

                if (secondSoundFileType == AudioFileType.FILE_TYPE_WAV) {
                    secondRawDataLen = secondRawDataLen - 44;
                    secondIn.skip(44);
                }

                FileInputStream longStream;
                FileInputStream shortStream;

                boolean shortStreamIsFirstFile;
                // The stream with more data becomes the long one; when both lengths are equal, the
                // first file counts as the short one.
                if (firstRawDataLen > secondRawDataLen) {
                    shortStream = secondIn;
                    longStream = firstIn;
                    shortStreamIsFirstFile = false;
                } else {
                    shortStream = firstIn;
                    longStream = secondIn;
                    shortStreamIsFirstFile = true;
                }

                bos = new BufferedOutputStream(new FileOutputStream(outFile), BUFFER_SIZE);

                boolean isBaseOnLong = false;
                boolean isShortStreamOver;
                // isBaseOnLong decides the output length: true follows the longer input, false the
                // shorter one. For example, with a 100 KB first file and a 30 KB second file in
                // BASEON_SECOND, the first file is long, so isBaseOnLong is false and output stops
                // near 30 KB.
                switch (cycleMode) {
                    case CYCLE_MODE_NONE:
                    case CYCLE_MODE_BASEON_LONG:
                        isBaseOnLong = true;
                        break;
                    case CYCLE_MODE_BASEON_SECOND:
                        isBaseOnLong = shortStreamIsFirstFile;
                        break;
                    case CYCLE_MODE_BASEON_FIRST:
                        isBaseOnLong = !shortStreamIsFirstFile;
                        break;
                    case CYCLE_MODE_BASEON_SHORT:
                        isBaseOnLong = false;
                        break;
                    default:
                        break;
                }
                // A .wav output starts with its header, for the data of the input it lasts as.
                if (outMixedFileType == AudioFileType.FILE_TYPE_WAV) {
                    AudioUtils.writeWaveFileHeader(bos, isBaseOnLong ? Math.max(firstRawDataLen, secondRawDataLen)
                                    : Math.min(firstRawDataLen, secondRawDataLen), audioSetting.getSampleRateInHz(),
                            audioSetting.getChannelCount(), audioSetting.getBitsPerSample());
                }

                int longStreamReadSize;
                int shortStreamReadSize;
                byte[] longStreamBuff = new byte[BUFFER_SIZE];
                byte[] shortStreamBuff = new byte[BUFFER_SIZE];
                byte[] mixedBytes = new byte[BUFFER_SIZE];

                // Each gain follows its file, so the volume of whichever file turned out shorter
                // goes with the short stream.
                double longGain;
                double shortGain;
                if (shortStreamIsFirstFile) {
                    longGain = secondGain;
                    shortGain = firstGain;
                } else {
                    longGain = firstGain;
                    shortGain = secondGain;
                }
                isShortStreamOver = false;
                // Each pass reads up to BUFFER_SIZE bytes from the long stream and asks the short
                // stream for no more than that count, so both buffers line up index by index. The
                // loop ends as soon as the cancel flag is seen.
                while (!this.cancelled && (longStreamReadSize =
                        longStream.read(longStreamBuff, 0, longStreamBuff
                                .length)) > 0) {

                    // normalize may return a new array, so the variable is reassigned, and the
                    // next read then fills that array.
                    longStreamBuff = normalize(longGain, longStreamBuff, 0, longStreamReadSize);

                    // -1 stands for no short data in this pass once the short stream is known to
                    // have ended.
                    shortStreamReadSize = -1;
                    if (!isShortStreamOver) {
                        shortStreamReadSize = shortStream.read(shortStreamBuff, 0, longStreamReadSize);
                        // When read returns -1, normalize returns the buffer unchanged because the
                        // length is below 2.
                        shortStreamBuff = normalize(shortGain, shortStreamBuff, 0, shortStreamReadSize);
                    }

                    if (shortStreamReadSize < 0) { // short stream is over
                        // Without cycling, the long stream is written alone for this pass and
                        // every later one; isShortStreamOver stops further reads of the ended
                        // stream.
                        if (!isCycleMix) {//Don't cycle, write long stream data only
                            isShortStreamOver = true;
                            bos.write(longStreamBuff, 0, longStreamReadSize);
                        } else {
                            if (isBaseOnLong) { // cycle and mix base on long stream
                                // Looping reopens the short file from the start and skips the same
                                // 44-byte header instead of seeking back.
                                shortStream.close();
                                if (shortStreamIsFirstFile) { // reopen short stream
                                    shortStream = new FileInputStream(firstSoundFile);
                                    if (firstSoundFileType == AudioFileType.FILE_TYPE_WAV) {
                                        shortStream.skip(44);
                                    }
                                } else {
                                    shortStream = new FileInputStream(secondSoundFile);
                                    if (secondSoundFileType == AudioFileType.FILE_TYPE_WAV) {
                                        shortStream.skip(44);
                                    }
                                }
                                shortStreamReadSize = shortStream.read(shortStreamBuff, 0, longStreamReadSize);
                                shortStreamBuff = normalize(shortGain, shortStreamBuff, 0, shortStreamReadSize);
                                // A short input with no data after its header yields -1 again, so
                                // the long data is written alone for this pass, and the reopen
                                // repeats on the next pass.
                                if (shortStreamReadSize < 0) { // short stream has no data
                                    bos.write(longStreamBuff, 0, longStreamReadSize);
                                    continue;
                                } else {
                                    // mix
                                    writeData(bos, mixedBytes, shortStreamBuff, shortStreamReadSize,
                                            longStreamBuff, longStreamReadSize, isBaseOnLong);
                                }
                            } else {
                                break; // cycle and mix base on short stream, just break loop
                            }
                        }
                    } else {
                        // mix
                        writeData(bos, mixedBytes, shortStreamBuff, shortStreamReadSize,
                                longStreamBuff, longStreamReadSize, isBaseOnLong);

                    }
                }
            } catch (IOException e) {
                throw e;
            } finally {
                Utils.closeStream(bos);
                Utils.closeStream(firstIn);
                Utils.closeStream(secondIn);
                // The mix is over, done or failed, before its result is posted or thrown.
                mMixState = MIX_STATE_STOPPED;
            }
        }

        /**
         * Mixes the overlapping bytes up to the short read size. It then either copies the rest of
         * the long buffer unmixed and writes the long length, or writes only the short length. For
         * example, 10240 long bytes and 4000 short bytes give 4000 mixed bytes followed by 6240
         * copied bytes, or just the 4000 mixed bytes when based on the short stream.
         */
        private void writeData(BufferedOutputStream bos, byte[] mixedBytes,
                               byte[] shortStreamBuff, int shortStreamReadSize,
                               byte[] longStreamBuff, int longStreamReadSize,
                               boolean isBaseOnLong) throws IOException {
            int i;
            for (i = 0; i < shortStreamReadSize; i++) {
                mixedBytes[i] = mixByteData(longStreamBuff[i], shortStreamBuff[i]);
            }
            if (isBaseOnLong) {//write long stream left data
                for (i = shortStreamReadSize; i < longStreamReadSize; i++) {
                    mixedBytes[i] = longStreamBuff[i];
                }
                bos.write(mixedBytes, 0, longStreamReadSize);
            } else {
                bos.write(mixedBytes, 0, shortStreamReadSize);
            }
        }
    }

    /**
     * Normalize audio data gain.
     *
     * @param gain   input gain
     * @param input  input audio data
     * @param offset offset of data
     * @param length audio data length
     */
    private byte[] normalize(double gain, byte[] input, int offset, int length) {
        // Scales 16-bit samples two bytes at a time into a new array of the same size, building
        // each pair into a value with NumberUtil and writing it back low byte first. A gain of
        // exactly 1, fewer than two bytes, or a negative length returns the input untouched.
        if (gain == 1 || length < 2 || offset >= length) {
            return input;
        }

        //convert input byte array to output byte array
        byte[] shortArray = new byte[2];
        byte[] outputWaveData = new byte[input.length];
        // Only whole pairs below length are touched, and every other byte of the result stays
        // zero; with length 5, indices 0-1 and 2-3 are scaled and index 4 is left at zero.
        for (int i = offset; i + 1 < length; i += 2) {
            shortArray[0] = input[i];
            shortArray[1] = input[i + 1];
            short shortvalue = (short) NumberUtil.byteArrayToInt(shortArray,
                    0, shortArray.length);
            shortvalue = normalize(shortvalue, gain);
            outputWaveData[i] = (byte) shortvalue;
            outputWaveData[i + 1] = (byte) (shortvalue >> 8);
        }
        return outputWaveData;
    }

    /**
     * Normalize audio data gain.
     *
     * @param sample input audio data
     * @param gain   input gain
     */
    private short normalize(final short sample, double gain) {
        //16bit audio format
        double dsample = sample * gain; //scale input by gain
        // Multiplies in double and clamps to the short range before narrowing; 20000 at gain 2.0
        // gives 40000, which is clamped to 32767, while 1000 at gain 0.5 gives 500.
        if (dsample > Short.MAX_VALUE) {
            dsample = Short.MAX_VALUE;
        } else if (dsample < Short.MIN_VALUE) {
            dsample = Short.MIN_VALUE;
        }
        return (short) (dsample);
    }

    /**
     * Treats each byte as a signed value over 128, adds the two, scales the sum by 0.8 and clamps
     * it to the range -1 to 1 before converting back. For example, 64 and 32 give 0.5 + 0.25 =
     * 0.75; times 0.8 that is 0.6, and times 128 it is 76.8, stored as 76.
     */
    private byte mixByteData(byte data1, byte data2) {
        byte outputSample;
        float samplef1 = data1 / 128.0f;
        float samplef2 = data2 / 128.0f;
        float mixed = samplef1 + samplef2;
        // reduce the volume a bit:
        mixed *= 0.8;
        // hard clipping
        if (mixed > 1.0f) {
            mixed = 1.0f;
        }
        if (mixed < -1.0f) {
            mixed = -1.0f;
        }
        outputSample = (byte) (mixed * 128.0f);
        return outputSample;
    }
}
