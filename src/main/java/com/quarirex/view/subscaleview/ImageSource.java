/*
 * Immutable value naming one image origin: each factory fills one field and leaves the others null
 * or 0. SubsamplingScaleImageView reads these package-private fields in the order bitmap, asset,
 * resource.
 */
package com.quarirex.view.subscaleview;

import android.graphics.Bitmap;

/**
 * SubsamplingScaleImageView 的图片来源：位图、assets文件或资源
 */
public final class ImageSource {
	final Bitmap bitmap;
	final String assetName;
	final int resource;

	private ImageSource(Bitmap bitmap, String assetName, int resource) {
		this.bitmap = bitmap;
		this.assetName = assetName;
		this.resource = resource;
	}

	public static ImageSource bitmap(Bitmap bitmap) {
		return new ImageSource(bitmap, null, 0);
	}

	public static ImageSource asset(String assetName) {
		return new ImageSource(null, assetName, 0);
	}

	public static ImageSource resource(int resId) {
		return new ImageSource(null, null, resId);
	}
}
