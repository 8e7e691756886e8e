/*
 * Plain stand-in for the chart library (a renderer not served by the registries here):
 * only the members this app calls. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

/** The view a chart shows over a touched point. */
public abstract class MarkerView extends RelativeLayout {
	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this, true);
	}

	public abstract void refreshContent(Entry e, int dataSetIndex);
}
