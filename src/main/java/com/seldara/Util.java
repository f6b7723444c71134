package com.seldara;

import com.sylenor.audio2d.AudioUtils;
import com.sylenor.audio2d.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(raw);
			out = new BufferedOutputStream(new FileOutputStream(wave));
			AudioUtils.writeWaveFileHeader(out, raw.length(), sampleRate, 1, 16);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
		} finally {
			Utils.closeStream(out);
			Utils.closeStream(in);
		}
	}
}
