package com.googlecode.javacv;

/**
 * Stand-in for javacv 0.7's FrameGrabber (com.googlecode.javacv, no longer served): reads a media file frame by frame.
 */
public abstract class FrameGrabber {

    /** The container format, or null to tell it from the file. */
    protected String format;

    /** FFmpeg's sample format of the frames (see avutil.AV_SAMPLE_FMT_*) and their rate; known once started. */
    protected int sampleFormat;

    protected int sampleRate;

    /** The audio's channels; known once started. */
    protected int audioChannels;

    public void setFormat(String format) {
        this.format = format;
    }

    public int getSampleFormat() {
        return sampleFormat;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public abstract void start() throws Exception;

    /** The next frame, or null at the end; the grabber reuses the frame and its buffers. */
    public abstract Frame grabFrame() throws Exception;

    public abstract void stop() throws Exception;

    public abstract void release() throws Exception;
}
