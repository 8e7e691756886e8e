/*
 * Indicator contract that is itself a ViewPager page-change listener, is bound to a pager with an
 * optional initial position, and takes an extra listener and data-change notices.
 */
package com.quarirex.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
