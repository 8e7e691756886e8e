/*
 * Banner page holder that shows an image addressed by a string through BitmapCacheManager;
 * createView must run before UpdateUI, which uses the stored view.
 */
package com.quarirex.view.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quarirex.fmm.R;
import com.quarirex.utils.bitmapmanager.BitmapCacheManager;
import com.quarirex.view.banner.holder.Holder;

/**
 * 网络图片页
 */
public class NetworkImageHolderView implements Holder<String> {
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		// The default placeholder is set before the image load is requested for the same view.
		imageView.setImageResource(R.drawable.default_image_bg);
		BitmapCacheManager.getInstance(context).displayImage(data, imageView);
	}
}
