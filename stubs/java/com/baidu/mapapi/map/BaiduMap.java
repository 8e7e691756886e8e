/*
 * Plain stand-in for the map SDK (a renderer with its own POI server, not rebuilt here):
 * only the members this app calls.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Keeps the overlays, listeners, map status, info window and my-location data. */
public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	/**
	 * These public fields expose the map's state to callers, which the SDK's BaiduMap does not;
	 * there, overlays, listeners and status are reached only through its methods.
	 */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public OnMarkerClickListener markerClickListener;
	public OnMapClickListener mapClickListener;
	public OnMapStatusChangeListener statusChangeListener;
	public MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	public InfoWindow infoWindow;
	public MyLocationData myLocationData;
	public boolean myLocationEnabled;

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/** Moves at once and reports the move as finished. */
	public void animateMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target, update.zoom > 0 ? update.zoom : status.zoom);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}
}
