/*
 * A playback variant of AudioSetting that sizes buffers with AudioTrack and accepts only mono or
 * stereo output channel settings, keeping the channel count in step with the configuration.
 */
package com.sylenor.audio2d;

import android.media.AudioFormat;
import android.media.AudioTrack;

public class AudioPlaySetting extends AudioSetting {

    private static final long serialVersionUID = 1L;

    /**
     * @return to {@link AudioTrack#getMinBufferSize(int, int, int)}
     */
    @Override
    public int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(getSampleRateInHz(),
                getChannelConfig(), getAudioFormat());
    }

    // only be mono/stereo configuration
    @Override
    public void setChannelConfig(int channelConfig) {
        // All mono aliases collapse to CHANNEL_OUT_MONO with count 1, and all stereo aliases to
        // CHANNEL_OUT_STEREO with count 2; any other value throws before either field changes.
        switch (channelConfig) {
            case AudioFormat.CHANNEL_OUT_MONO:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
            case AudioFormat.CHANNEL_OUT_DEFAULT:
                super.setChannelCount(1);
                super.setChannelConfig(AudioFormat.CHANNEL_OUT_MONO);
                break;

            case AudioFormat.CHANNEL_OUT_STEREO:
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
                super.setChannelCount(2);
                super.setChannelConfig(AudioFormat.CHANNEL_OUT_STEREO);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported channel configuration.");
        }
    }
}
