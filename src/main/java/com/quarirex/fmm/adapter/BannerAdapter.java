/*
 * Pager adapter over a fixed list of prebuilt views: a page is shown by attaching its view to the
 * pager and dropped by detaching it again.
 */
package com.quarirex.fmm.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告页适配器：每页一个已创建好的View
 */
public class BannerAdapter extends PagerAdapter {
	private final List<View> mViews;

	public BannerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Detaching lets the same view be added again later, since a view can have only one
		// parent.
		container.removeView((View) object);
	}
}
