/*
 * ListView whose rows hold a front and a back view, found by ids from XML attributes. A leftward
 * release over more than a quarter of the width opens the row where the touch began by shifting
 * its front left. The last opened front is kept in mOpenedFront, so on a down event the touched
 * row shows its back view only if it is that opened row. Plain taps reach the listener as
 * onClickFrontView.
 */
package com.quarirex.view.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarirex.fmm.R;

/**
 * 可左滑露出后层操作按钮的列表：条目的前层(swipeFrontView)左移，
 * 只留 offsetLeft 的宽度，点击前层通知 onClickFrontView
 */
public class SwipeListView extends ListView {
	public static final int SWIPE_ACTION_REVEAL = 0;

	private final int mFrontViewId;
	private final int mBackViewId;
	private float mOffsetLeft;
	private SwipeListViewListener mListener;
	private View mOpenedFront;
	private float mDownX;
	private int mDownPosition = INVALID_POSITION;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		mFrontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		mBackViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		mOffsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		a.recycle();
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onClickFrontView(position);
				}
			}
		});
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 打开一个条目：前层左移露出后层
	 */
	public void openAnimate(int position) {
		// Turns the adapter position into a child index; a row scrolled out of view gives null and
		// nothing opens.
		View item = getChildAt(position - getFirstVisiblePosition());
		if (item == null) {
			return;
		}
		if (mListener != null) {
			mListener.onStartOpen(position, SWIPE_ACTION_REVEAL, false);
		}
		item.findViewById(mBackViewId).setVisibility(VISIBLE);
		mOpenedFront = item.findViewById(mFrontViewId);
		// Shifts the front left by the row width less mOffsetLeft. A 720 px row with a 200 px
		// offset moves -520 px, leaving 200 px of front in view.
		mOpenedFront.setTranslationX(-(item.getWidth() - mOffsetLeft));
		if (mListener != null) {
			mListener.onOpened(position, false);
		}
	}

	public void closeOpenedItems() {
		if (mOpenedFront != null) {
			mOpenedFront.setTranslationX(0);
			mOpenedFront = null;
		}
	}

	/**
	 * 关闭的条目整行都是前层：被盖住的后层不接点击，只有打开的条目露出可点的后层
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View item = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
			if (item != null) {
				item.findViewById(mBackViewId).setVisibility(item.findViewById(mFrontViewId) == mOpenedFront ? VISIBLE : INVISIBLE);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Needs more than a quarter width of leftward travel, e.g. over 200 px on an 800 px
			// list. The release is then passed on as a cancel, so the ListView does not also
			// report an item click.
			if (mDownPosition != INVALID_POSITION && mDownX - ev.getX() > getWidth() / 4f) {
				openAnimate(mDownPosition);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
