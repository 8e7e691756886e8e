/*
 * Plain stand-in for the map SDK (a renderer with its own POI server, not rebuilt here):
 * only the members this app calls.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		// resId is ignored; the SDK loads that drawable.
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
