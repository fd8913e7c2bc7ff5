/*
 * Helpers for image caching: a fixed folder on external storage and a read of a file into a
 * bitmap.
 */
package com.normerio.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class FileUtil {
	/** The folder for cached images in the app's external storage, made when missing. */
	public String getImgCachePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.normerio.activity/cache/img");
		// Creates any missing parent folders as well; an existing folder is left as it is.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public Bitmap readBitMap(String path) {
		return UtilBitmap.readBitmap(null, path);
	}
}
