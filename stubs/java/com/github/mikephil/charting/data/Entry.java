/*
 * Plain stand-in for the chart library (a renderer not served by the registries here):
 * only the members this app calls. It keeps what it is given and draws nothing.
 */
package com.github.mikephil.charting.data;

public class Entry {
	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

}
