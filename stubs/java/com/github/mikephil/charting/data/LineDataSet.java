/*
 * Plain stand-in for the chart library (a renderer not served by the registries here):
 * only the members this app calls. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
	private final List<Entry> yVals;
	private final String label;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setColor(int color) {
	}

	public void setCircleColor(int color) {
	}

	public void setLineWidth(float width) {
	}

	public void setCircleSize(float size) {
	}

	public void setDrawCircleHole(boolean enabled) {
	}

	public void setValueTextSize(float size) {
	}

	public void setFillAlpha(int alpha) {
	}
}
