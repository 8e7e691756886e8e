/*
 * Returns a per-app image cache directory and creates it when it does not exist.
 */
package com.quarirex.utils;

import android.content.Context;

import java.io.File;

public class PathUtil {
	/**
	 * 图片缓存目录，以"/"结尾
	 */
	public static String getImageCachePath(Context context) {
		// Uses the external cache when it is available; getExternalCacheDir returns null when it
		// is not, and the internal cache is used instead.
		File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "images");
		// The mkdirs result is ignored, and a directory that already exists is fine.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
