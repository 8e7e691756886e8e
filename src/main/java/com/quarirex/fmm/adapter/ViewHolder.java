/*
 * Row cache used by CommonAdapter and SortAdapter. A new holder inflates the row layout and stores
 * itself as the tag of the row's root view, so ViewHolder.get returns that same holder when the
 * list recycles the row. Child views are found by id once and then kept in a SparseArray.
 */
package com.quarirex.fmm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用列表条目的控件缓存
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflated against parent for its layout params but not attached; the list attaches the
		// row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Recycled rows ignore layoutId, so one adapter must use a single layout; a convertView
		// not made here carries no holder tag.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		// The first lookup for an id searches the row; later lookups come from the cache.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public TextView getTextView(int viewId) {
		return (TextView) getView(viewId);
	}

	public ImageView getImageView(int viewId) {
		return (ImageView) getView(viewId);
	}

	public ViewHolder setTextView(int viewId, CharSequence text) {
		getTextView(viewId).setText(text);
		// Returns this so setters can be chained.
		return this;
	}

	public ViewHolder setTextView(int viewId, int textRes) {
		getTextView(viewId).setText(textRes);
		return this;
	}

	public ViewHolder setImageView(int viewId, int drawableRes) {
		getImageView(viewId).setImageResource(drawableRes);
		return this;
	}
}
