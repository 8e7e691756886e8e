/*
 * Banner that shows one page per data item in a ViewPager, builds each page view through a holder
 * from the given creator, and marks the current page with a row of dot images. setPages installs
 * the data and adapter and must come before setPageIndicator, which makes one dot for each item
 * present at that moment. startTurning then advances pages on a timer until stopTurning. Selection
 * by swipe or by timer reaches updatePoints through the listener set in the constructor.
 */
package com.quarirex.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarirex.fmm.R;
import com.quarirex.view.banner.holder.CBViewHolderCreator;
import com.quarirex.view.banner.holder.Holder;
import com.quarirex.view.banner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动翻页的广告栏：页面由Holder创建，下方圆点指示当前页
 */
public class ConvenientBanner<T> extends RelativeLayout {
	private final ViewPager mViewPager;
	private final LinearLayout mPointLayout;
	private final List<ImageView> mPoints = new ArrayList<ImageView>();
	private List<T> mDatas = new ArrayList<T>();
	private CBViewHolderCreator mHolderCreator;
	private OnItemClickListener mOnItemClickListener;
	private int[] mIndicatorRes;
	private long mTurningTime;
	private boolean mTurning;

	/**
	 * Advances one page and reposts itself. The modulo wraps the last page back to the first; with
	 * 3 items, page 2 goes to 0. A false mTurning or empty data ends the loop.
	 */
	private final Runnable mTurningTask = new Runnable() {
		@Override
		public void run() {
			if (mTurning && mDatas.size() > 0) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
				postDelayed(this, mTurningTime);
			}
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the pager layout into this view; the two lookups below depend on ids in that
		// layout.
		LayoutInflater.from(context).inflate(R.layout.include_viewpager, this, true);
		mViewPager = (ViewPager) findViewById(R.id.cbLoopViewPager);
		mPointLayout = (LinearLayout) findViewById(R.id.loPageTurningPoint);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePoints(position);
			}
		});
	}

	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		mHolderCreator = holderCreator;
		mDatas = datas;
		mViewPager.setAdapter(new PageAdapter());
		return this;
	}

	/**
	 * @param indicatorRes {未选中, 选中} 的圆点图片
	 */
	public ConvenientBanner setPageIndicator(int[] indicatorRes) {
		mIndicatorRes = indicatorRes;
		mPointLayout.removeAllViews();
		mPoints.clear();
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView point = new ImageView(getContext());
			point.setPadding(5, 0, 5, 0);
			mPoints.add(point);
			mPointLayout.addView(point);
		}
		updatePoints(mViewPager.getCurrentItem());
		return this;
	}

	public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		return this;
	}

	public ConvenientBanner startTurning(long turningTime) {
		// Removes any queued task first, so repeated calls leave at most one pending run.
		stopTurning();
		mTurning = true;
		mTurningTime = turningTime;
		postDelayed(mTurningTask, turningTime);
		return this;
	}

	public void stopTurning() {
		mTurning = false;
		removeCallbacks(mTurningTask);
	}

	private void updatePoints(int position) {
		for (int i = 0; i < mPoints.size(); i++) {
			// Uses index 1 of mIndicatorRes for the dot at position and index 0 for the rest. With
			// no dots built, the loop does nothing and the array is not read.
			mPoints.get(i).setImageResource(mIndicatorRes[i == position ? 1 : 0]);
		}
	}

	private class PageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a fresh holder, whose view is created before UpdateUI fills it with
			// the item at this position.
			Holder<T> holder = (Holder<T>) mHolderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, mDatas.get(position));
			// The click reports the adapter position captured when the page was made.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
