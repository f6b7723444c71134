/*
 * Holds the audio parameters shared by the playback and recording settings, while subclasses
 * supply the minimum buffer size and restrict channel configurations. Every field is 0 until set.
 * setChannelConfig here stores the value without touching channelCount, which only subclasses can
 * change.
 */
package com.sylenor.audio2d;

import android.media.AudioFormat;

import java.io.Serializable;

public abstract class AudioSetting implements
        Serializable {

    private static final long serialVersionUID = 1L;

    private int sampleRateInHz;

    private int bufferSize;

    private int audioFormat;

    private int channelConfig;

    private int channelCount;

    public int getSampleRateInHz() {
        return sampleRateInHz;
    }

    public void setSampleRateInHz(int sampleRateInHz) {
        this.sampleRateInHz = sampleRateInHz;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public int getChannelCount() {
        return channelCount;
    }

    // Do not allow external call
    protected void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public abstract int getMinBufferSize();

    /**
     * Only ENCODING_PCM_16BIT reports 16; every other value, including an unset 0, reports 8. This
     * value goes into the WAV header that the mixer writes.
     */
    public int getBitsPerSample() {
        return (this.audioFormat == AudioFormat.ENCODING_PCM_16BIT) ?
                16 : 8;
    }

    @Override
    public String toString() {
        // The label reads RecordSetting for both subclasses.
        return "RecordSetting [sampleRateInHz=" + sampleRateInHz + ", bufferSize="
                + bufferSize + ", audioFormat=" + audioFormat + ", channelConfig=" + channelConfig
                + ", channelCount=" + channelCount + "]";
    }
}
