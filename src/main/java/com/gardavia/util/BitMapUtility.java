/*
 * Loads an image file scaled down while decoding, so a large photo costs only about as much memory
 * as the size asked for.
 */
package com.gardavia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitMapUtility {

	/**
	 * Decodes the file at the largest power-of-two sample size that keeps it at least reqWidth by
	 * reqHeight; null when it cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the size; no pixels are loaded.
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		// For 4000x3000 and a request of 1000x750 the sample goes 1, 2, 4; at 8 the width is 500,
		// which is too small, so 4 is used and the result is 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
