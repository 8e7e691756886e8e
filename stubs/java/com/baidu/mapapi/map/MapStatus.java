/*
 * Plain stand-in for the map SDK (a renderer with its own POI server, not rebuilt here):
 * only the members this app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {
	public final LatLng target;
	public final float zoom;
	/** The visible bounds, taken as 180 / 2^zoom degrees each way of the centre. */
	public final LatLngBounds bound;

	public MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		double half = 180 / Math.pow(2, zoom);
		bound = new LatLngBounds(new LatLng(target.latitude + half, target.longitude + half),
				new LatLng(target.latitude - half, target.longitude - half));
	}
}
