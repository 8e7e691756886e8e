/*
 * Downloads a URL to the local path given by MediaUitl, on a new thread for each call. Each
 * attempt streams to that file and reports percent progress when the length is known. downloadFile
 * repeats failed attempts, then reports success or failure once on that thread.
 */
package com.quarirex.fmm.mediautils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载网络文件到 MediaUitl.getNetworkDownloadPath
 */
public class DownladManager {
	/**
	 * Created on the first getInstance call.
	 */
	private static DownladManager instance;
	private final Context context;

	public interface VideoCacheManagerDownLoadListener {
		void onDownLoadSucceed();

		void onDownLoadFailure();

		void onDonwLoading(int progress);
	}

	private DownladManager(Context context) {
		// Keeps the application context rather than the caller's.
		this.context = context.getApplicationContext();
	}

	public static synchronized DownladManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownladManager(context);
		}
		return instance;
	}

	/**
	 * @param retryTimes 失败后重试的次数
	 */
	public void downloadFile(final String url, final int retryTimes, final VideoCacheManagerDownLoadListener listener) {
		new Thread() {
			public void run() {
				// retryTimes 2 gives up to three attempts; 0 gives one.
				for (int i = 0; i <= retryTimes; i++) {
					if (download(url, listener)) {
						listener.onDownLoadSucceed();
						return;
					}
				}
				listener.onDownLoadFailure();
			}
		}.start();
	}

	private boolean download(String url, VideoCacheManagerDownLoadListener listener) {
		// Every attempt for a URL writes to the same file, overwriting earlier content.
		File file = new File(MediaUitl.getNetworkDownloadPath(context, url));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// -1 when the length is unknown, in which case no progress is reported.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len, done = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				done += len;
				if (total > 0) {
					// Long arithmetic is needed because 30,000,000 bytes times 100 would pass the
					// int limit of 2,147,483,647.
					listener.onDonwLoading((int) (done * 100L / total));
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is deleted, so a failed attempt leaves nothing behind.
			file.delete();
			return false;
		}
	}
}
