package com.sylenor.audio2d;

import java.io.Closeable;
import java.io.IOException;
import java.util.Random;

/**
 * Stream and file-name helpers of the audio library.
 */
public class Utils {

	private static final Random random = new Random();

	/** Closes the stream, if any, from a finally block: a failure is only logged. */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** A bare file name: prefix, the time and a random number, then "." and the extension. */
	public static String generateRandomFileName(String prefix, String extension) {
		return prefix + System.currentTimeMillis() + "_" + random.nextInt(100000) + "." + extension;
	}
}
