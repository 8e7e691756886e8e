/*
 * Wheel adapter that shows a fixed list of strings in centered TextViews, each followed by an
 * optional label; changes to the list are never reported to the wheel.
 */
package com.quarirex.fmm.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 滚轮的文字条目
 */
public class StringWheelAdapter implements WheelViewAdapter {
	private final Context mContext;
	private final List<String> mItems;
	/**
	 * Empty by default, so items show alone.
	 */
	private String mLabel = "";

	public StringWheelAdapter(Context context, List<String> items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * 条目后附加的单位
	 */
	public void setLabel(String label) {
		mLabel = label;
	}

	@Override
	public int getItemsCount() {
		return mItems.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView tv = (TextView) getEmptyItem(convertView, parent);
		// E.g. item 05 with label min shows 05min.
		tv.setText(mItems.get(index) + mLabel);
		return tv;
	}

	/**
	 * 空条目：与文字条目同高的空白行
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Reuses convertView when it is a TextView; the 8-pixel top and bottom padding sets the
		// row height for both filled and empty rows.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 8, 0, 8);
		return tv;
	}

	/**
	 * Observers are neither stored nor notified.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
