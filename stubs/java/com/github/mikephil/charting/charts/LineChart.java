/*
 * Plain stand-in for the chart library (a renderer not served by the registries here):
 * only the members this app calls. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/** A View that keeps its data, axes, legend and marker view. */
public class LineChart extends View {
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private LineData data;
	private MarkerView markerView;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}


	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setDescription(String description) {
	}

	public void setNoDataTextDescription(String text) {
	}

	public void setNoDataText(String text) {
	}

	/**
	 * Does nothing here; the library animates the lines along X.
	 */
	public void animateX(int durationMillis, Easing.EasingOption option) {
	}
}
