/*
 * Plain stand-in for the chart library (a renderer not served by the registries here):
 * only the members this app calls. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
	private final List<String> xVals;
	private final List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}


	public List<LineDataSet> getDataSets() {
		return dataSets;
	}
}
