/*
 * Wraps AudioFormat.ENCODING_PCM_16BIT, the only format listed, and hands it to AudioRecord
 * through getAudioFormat.
 */
package com.belvirix.module.detect;

import android.media.AudioFormat;

/**
 * The sample formats AudioRecord can deliver.
 */
public enum PCMFormat {
    PCM_16BIT(AudioFormat.ENCODING_PCM_16BIT);

    private final int audioFormat;

    PCMFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getAudioFormat() {
        return audioFormat;
    }
}
