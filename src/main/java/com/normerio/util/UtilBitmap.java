/*
 * Loads bitmaps from resources or files, and makes rounded-corner copies by drawing a
 * RoundedDrawable onto a new ARGB bitmap.
 */
package com.normerio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.normerio.library.RoundedDrawable;

public class UtilBitmap {
	public static Bitmap readBitmap(Context context, int resId) {
		return readBitmap(context, resId, 1);
	}

	/** Decodes a drawable resource at 1/sampleSize of its size. */
	public static Bitmap readBitmap(Context context, int resId, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder rounds sampleSize down to a power of two, and a value of 1 or less decodes
		// at full size.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/** The image file at path, or null when it doesn't decode. */
	public static Bitmap readBitmap(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** A copy of bitmap with its corners rounded by a quarter of its shorter side. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// Example: a 200×120 bitmap gets radius 120/4 = 30. Border 0 means the full bounds are
		// used.
		RoundedDrawable drawable = new RoundedDrawable(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4, 0);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(output));
		return output;
	}
}
