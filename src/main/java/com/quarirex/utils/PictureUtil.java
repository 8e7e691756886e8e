/*
 * Prepares local photos for upload. The image is decoded at reduced size, turned upright according
 * to its EXIF orientation, and saved as a JPEG temp file in the image cache. getSmallBitmap and
 * getBitmapDegree feed getThumbnailBitmap, which compressLocalPic writes out; deleteTempFile
 * removes the result after use. galleryAddPic asks the media scanner to index a file.
 */
package com.quarirex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、旋转等处理
 */
public class PictureUtil {
	/** 压缩后临时文件名中的标记，上传后据此删除 */
	public static final String COMPRESS_TEMP_FILE_NAME = "compress_temp_";

	/**
	 * Target size in pixels for the longest side after downsampling.
	 */
	private static final int MAX_SIDE = 800;

	/**
	 * 按最大边长缩小图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// The sample size doubles while halving again would still leave the longest side at 800 or
		// more. For 3264x2448, the sample goes from 1 to 2 to 4 (3264/8 is 408, so it stops),
		// giving about 816x612. An unreadable file reports -1 dimensions, so the sample stays 1
		// and the decode below returns null.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static Bitmap getThumbnailBitmap(String filePath) {
		Bitmap bitmap = getSmallBitmap(filePath);
		// Rotation runs on the already reduced bitmap, so the rotated copy stays small.
		return rotateBitmapByDegree(bitmap, getBitmapDegree(filePath));
	}

	/**
	 * 压缩本地图片到缓存目录，返回压缩文件路径，失败返回null
	 */
	public static String compressLocalPic(Context context, String filePath) {
		Bitmap bitmap = getThumbnailBitmap(filePath);
		if (bitmap == null) {
			return null;
		}
		// The name combines the temp marker with the current milliseconds, so each call writes a
		// new file in the cache directory.
		File file = new File(PathUtil.getImageCachePath(context) + COMPRESS_TEMP_FILE_NAME + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 80 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void deleteTempFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Null or empty paths are skipped; the delete result is ignored.
			new File(path).delete();
		}
	}

	/**
	 * 把图片加入系统相册
	 */
	public static void galleryAddPic(Context context, String path) {
		// The media scanner broadcast makes the file appear in gallery apps.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	/**
	 * 读取图片EXIF中的旋转角度
	 */
	public static int getBitmapDegree(String path) {
		try {
			// Only the three pure rotation values map to degrees. Normal, flipped, and transposed
			// orientations all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// An unreadable file is treated as upright.
			return 0;
		}
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new rotated bitmap. The true flag applies filtering to smooth the result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
