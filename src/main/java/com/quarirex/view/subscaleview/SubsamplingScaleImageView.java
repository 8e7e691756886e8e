/*
 * ImageView, centred and scaled to fit, whose setImage shows an ImageSource by checking its bitmap
 * first, then its asset name, then its resource id.
 */
package com.quarirex.view.subscaleview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 显示大图，按ImageSource设置图片
 */
public class SubsamplingScaleImageView extends ImageView {

	public SubsamplingScaleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public final void setImage(ImageSource imageSource) {
		if (imageSource.bitmap != null) {
			setImageBitmap(imageSource.bitmap);
		} else if (imageSource.assetName != null) {
			try {
				InputStream in = getContext().getAssets().open(imageSource.assetName);
				// BitmapFactory.decodeStream returns null for undecodable data, which clears the
				// image. An exception is printed and leaves the current image in place.
				setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			setImageResource(imageSource.resource);
		}
	}
}
