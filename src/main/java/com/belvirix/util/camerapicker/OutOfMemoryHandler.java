package com.belvirix.util.camerapicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Decodes a photo file down to about a given size, halving it again whenever memory runs out.
 */
public class OutOfMemoryHandler {

	/**
	 * The photo at path, sampled down to no less than targetWidth x targetHeight, as JPEG bytes; null
	 * when it can't be read.
	 */
	public static byte[] decodeBitmap(String path, int targetWidth, int targetHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= targetWidth && opts.outHeight / (sample * 2) >= targetHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		for (; sample <= 64; sample *= 2) {
			opts.inSampleSize = sample;
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				if (bitmap == null) {
					return null;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				bitmap.recycle();
				return out.toByteArray();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
