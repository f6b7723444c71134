package com.seldara;

import android.media.AudioFormat;

import com.sylenor.audio2d.AudioFileType;
import com.sylenor.audio2d.AudioRecordSetting;
import com.sylenor.audio2d.AudioUtils;

import java.io.File;
import java.io.IOException;

/**
 * Turns raw 16-bit little-endian mono PCM into WAV files: a 44-byte header, then the samples as they are.
 */
public final class Util {

	private Util() {
	}

	/** For the mixer's inputs, which skip exactly 44 header bytes. */
	public static void rawToWaveNoOrder(File raw, File wave, int sampleRate) throws IOException {
		writeWave(raw, wave, sampleRate);
	}

	/** For the mixer's output; LAME reads it back as little-endian, so the samples keep their order too. */
	public static void rawToWave(File raw, File wave, int sampleRate) throws IOException {
		writeWave(raw, wave, sampleRate);
	}

	private static void writeWave(File raw, File wave, int sampleRate) throws IOException {
		AudioRecordSetting setting = new AudioRecordSetting();
		setting.setAudioFormat(AudioFormat.ENCODING_PCM_16BIT);
		setting.setChannelConfig(AudioFormat.CHANNEL_IN_MONO);
		setting.setSampleRateInHz(sampleRate);
		setting.setBufferSize(8192);
		AudioUtils.copyAsWaveFile(setting, raw.getPath(), AudioFileType.FILE_TYPE_PCM, wave.getPath(), 16);
	}
}
