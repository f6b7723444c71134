/*
 * A recording variant of AudioSetting that takes buffer sizes from AudioRecord and accepts only
 * mono or stereo input channel settings, each of which sets the matching channel count.
 */
package com.sylenor.audio2d;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class AudioRecordSetting extends AudioSetting {

    private static final long serialVersionUID = 1L;

    /**
     * @return to {@link AudioRecord#getMinBufferSize(int, int, int)}
     */
    @Override
    public int getMinBufferSize() {
        // The encoding passed is always 16-bit PCM, not the stored audioFormat.
        return AudioRecord.getMinBufferSize(getSampleRateInHz(), getChannelConfig(),
                AudioFormat.ENCODING_PCM_16BIT);
    }

    @Override
    public void setChannelConfig(int channelConfig) {
        // only be mono/stereo configuration
        switch (channelConfig) {
            // Input mono aliases become CHANNEL_IN_MONO with count 1, and stereo aliases become
            // CHANNEL_IN_STEREO with count 2; anything else throws before either field changes.
            case AudioFormat.CHANNEL_IN_MONO:
            case AudioFormat.CHANNEL_CONFIGURATION_MONO:
            case AudioFormat.CHANNEL_IN_DEFAULT:
                super.setChannelCount(1);
                super.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
                break;

            case AudioFormat.CHANNEL_IN_STEREO:
            case AudioFormat.CHANNEL_CONFIGURATION_STEREO:
                super.setChannelCount(2);
                super.setChannelConfig(AudioFormat.CHANNEL_IN_STEREO);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unsupported channel configuration.");
        }
    }
}
