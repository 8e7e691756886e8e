/*
 * Pager adapter over prebuilt ImageViews that sets image i from resIds[i]; resIds needs at least
 * as many entries as there are views, and every view must be an ImageView.
 */
package com.quarirex.fmm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页适配器：给每页的ImageView设置对应图片
 */
public class AdviewAdapter extends BannerAdapter {

	public AdviewAdapter(Context context, List<View> views, int[] resIds) {
		super(views);
		for (int i = 0; i < views.size(); i++) {
			((ImageView) views.get(i)).setImageResource(resIds[i]);
		}
	}
}
