/*
 * Maps a URL to a file in a download folder under the external cache, or under the internal cache
 * when no external cache is available.
 */
package com.quarirex.fmm.mediautils;

import android.content.Context;

import java.io.File;

public class MediaUitl {
	/**
	 * 网络文件下载到本地的路径：下载目录下的同名文件
	 */
	public static String getNetworkDownloadPath(Context context, String url) {
		File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "download");
		dir.mkdirs();
		// The name is the text after the last slash, e.g. .../video/a.mp4 gives a.mp4, so
		// different URLs ending in the same name share one file.
		String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
		return new File(dir, name).getAbsolutePath();
	}
}
