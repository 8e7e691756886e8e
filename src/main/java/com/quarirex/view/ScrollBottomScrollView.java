/*
 * ScrollView that calls a listener whenever a scroll change leaves the bottom of its content in
 * view.
 */
package com.quarirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知监听者
 */
public class ScrollBottomScrollView extends ScrollView {
	private ScrollBottomListener mListener;

	public interface ScrollBottomListener {
		void scrollBottom();
	}

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The top offset plus the visible height reaching the content height means the bottom is
		// visible. For example, content of 2000, a view of 800, and t of 1200 fires. The listener
		// runs on every scroll change at the bottom, so it can fire more than once.
		if (mListener != null && getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			mListener.scrollBottom();
		}
	}
}
