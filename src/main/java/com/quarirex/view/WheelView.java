/*
 * Vertical picker that shows the current adapter item in the middle row among its neighbours and
 * moves the selection as the finger drags. Any change of adapter, row count or current item
 * rebuilds all rows, and setCurrentItem is the one path that changes the selection and notifies
 * listeners, touch handling included.
 */
package com.quarirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quarirex.fmm.adapter.WheelViewAdapter;
import com.quarirex.utils.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前条目及其上下各若干条，上下拖动切换当前条目
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private float mLastY;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// Clamps the index to the new item range; with no items, max(0, -1) makes it 0.
		mCurrentItem = Math.min(mCurrentItem, Math.max(0, adapter.getItemsCount() - 1));
		rebuild();
	}

	public WheelViewAdapter getViewAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		rebuild();
		// Iterates over a copy so a listener may add listeners during its callback.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		// Rows span current-half to current+half, so an even count rounds up: 4 gives half 2 and
		// five rows. Slots outside the item range get empty views, which keeps the current item in
		// the middle.
		int half = mVisibleItems / 2;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			View item = i >= 0 && i < mAdapter.getItemsCount() ? mAdapter.getItem(i, null, this) : mAdapter.getEmptyItem(null, this);
			item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
			float itemHeight = Math.max(1, getHeight() / (float) getChildCount());
			// Counts whole rows dragged since the last step, truncated toward zero. For example,
			// 250 px over 5 rows is 50 px per row, so moving up 120 px gives 2 and selects two
			// items further on. mLastY resets only after a step, which drops the leftover 20 px.
			int steps = (int) ((mLastY - event.getY()) / itemHeight);
			if (steps != 0) {
				setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrentItem + steps)));
				mLastY = event.getY();
			}
		}
		return true;
	}
}
