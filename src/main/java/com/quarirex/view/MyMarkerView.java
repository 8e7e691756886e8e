/*
 * Chart marker that shows the value of the point the user selects.
 */
package com.quarirex.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.quarirex.fmm.R;

/**
 * 价格走势图上点中时显示的价格
 */
public class MyMarkerView extends MarkerView {
	private final TextView tvContent;

	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
		tvContent = (TextView) findViewById(R.id.tvContent);
	}

	@Override
	public void refreshContent(Entry e, int dataSetIndex) {
		// getVal is a float, so 12 is shown as "12.0". The data set index is not used.
		tvContent.setText(String.valueOf(e.getVal()));
	}
}
