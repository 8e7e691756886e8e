/*
 * ViewGroup that places visible children left to right and starts a new row when the next child
 * would pass the available width. onMeasure and onLayout run the same wrapping rule on the
 * children's measured widths, so the sizes from measuring match the positions used in layout. Rows
 * start at 0,0 and stack downward by the tallest child in each row.
 */
package com.quarirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局：子控件横向排列，一行放不下时换到下一行
 */
public class AutoNextLineLinearlayout extends ViewGroup {

	public AutoNextLineLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// With no width limit, all children stay on one row.
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				// GONE children take no space in measuring or layout.
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// x > 0 keeps an oversized child on a row of its own instead of wrapping an empty row.
			// With a 300px limit and three 120px children, the third would reach 360, so it moves
			// to the next row.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Total height is the stacked full rows plus the last row's height.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wrapping here uses the final width, which can differ from the measured limit if the
		// parent resolved a different size.
		int maxWidth = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
