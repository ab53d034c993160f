package com.renrolix.azadi.face.flag.independence.colorFilter;

import android.graphics.Bitmap;

public class AndroidUtils {

	/**
	 * The ARGB pixels of bitmap row after row, width*height values, the layout that
	 * PointFilter.filter reads.
	 */
	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
}
