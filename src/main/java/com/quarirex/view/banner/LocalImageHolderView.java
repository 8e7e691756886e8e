/*
 * Banner page holder that shows a drawable resource id stretched over an ImageView; createView
 * must run before UpdateUI, which uses the view it stored.
 */
package com.quarirex.view.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quarirex.view.banner.holder.Holder;

/**
 * 本地图片页
 */
public class LocalImageHolderView implements Holder<Integer> {
	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, Integer data) {
		imageView.setImageResource(data);
	}
}
