/*
 * Dot indicator for a ViewPager: one circle per adapter page, with the current page in the fill
 * colour. setViewPager makes this view the pager's page change listener, which keeps mCurrentPage
 * in step on each selection and forwards every callback to the optional listener. setCurrentItem
 * needs setViewPager first because it moves the pager.
 */
package com.quarirex.view.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quarirex.fmm.R;

/**
 * 圆点页面指示器：每页一个圆点，当前页实心
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
				getResources().getColor(R.color.default_circle_indicator_page_color)));
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
				getResources().getColor(R.color.default_circle_indicator_fill_color)));
		// The default radius is 4 dp, converted to pixels by the screen density.
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		// The page count is read on every draw, which is why notifyDataSetChanged only needs to
		// invalidate.
		int count = mViewPager.getAdapter().getCount();
		float spacing = mRadius * 3;
		// Dots are 3 radii apart, and the run of count spacings is centred. With radius 8, 3 pages
		// and width 300, the spacing is 24 and the first centre is (300-72)/2+8 = 122, then 146
		// and 170.
		float left = (getWidth() - spacing * count) / 2 + mRadius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1), heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Sets the highlighted page directly instead of waiting for onPageSelected.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
