/*
 * Application subclass that keeps app-wide static state (selected city, located city, login flag)
 * and runs location tracking for the whole app. startLocation binds one shared LocationListener to
 * every enabled provider. Each fix is reverse-geocoded into a LocationInfo and sent as an
 * MSG_LOCATION message to every Handler registered through regestMyLocationListenerHandler. The
 * LocationManager and Geocoder are created in onCreate, so the location methods work only after
 * the application has been created.
 */
package com.quarirex.fmm;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quarirex.fmm.entity.LocationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class App extends Application {
	/** 当前选择的城市id */
	public static String cityId;
	/** 当前定位的城市 */
	public static String curLocCity = "";
	/**
	 * Set to true by a successful login and to false by requestLoginOut in NetWorkManager.
	 */
	public static boolean isLogin;

	/**
	 * Message.what for location results; receivers read the LocationInfo from msg.obj.
	 */
	public static final int MSG_LOCATION = 6666;

	/**
	 * Handlers that receive location messages; registering the same handler twice adds it only
	 * once.
	 */
	private final List<Handler> mLocationHandlers = new ArrayList<Handler>();
	private LocationManager mLocationManager;
	private Geocoder mGeocoder;

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationInfo info = new LocationInfo();
			info.lat = location.getLatitude();
			info.lon = location.getLongitude();
			try {
				// Asks for at most one address. If geocoding throws or finds nothing, city and
				// addr stay null, but the coordinates are still sent.
				List<Address> list = mGeocoder.getFromLocation(info.lat, info.lon, 1);
				if (list != null && !list.isEmpty()) {
					info.city = list.get(0).getLocality();
					info.addr = list.get(0).getAddressLine(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Iterates over a copy, so registering or unregistering during dispatch cannot disturb
			// the loop; every handler receives the same LocationInfo object.
			for (Handler handler : new ArrayList<Handler>(mLocationHandlers)) {
				Message msg = handler.obtainMessage(MSG_LOCATION, info);
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		mGeocoder = new Geocoder(this, Locale.getDefault());
	}

	public void regestMyLocationListenerHandler(Handler handler) {
		if (!mLocationHandlers.contains(handler)) {
			mLocationHandlers.add(handler);
		}
	}

	public void unRegestMyLocationListenerHandler(Handler handler) {
		mLocationHandlers.remove(handler);
	}

	/**
	 * 开始定位：首次启动时为true，页面恢复时为false，两者都(重新)请求定位更新
	 */
	public void startLocation(boolean isFirst) {
		// Clears any earlier registration first, so repeated calls leave the listener bound only
		// to the providers enabled now.
		mLocationManager.removeUpdates(mLocationListener);
		for (String provider : mLocationManager.getProviders(true)) {
			// Asks for at most one update per provider every 10000 ms, with no minimum distance.
			mLocationManager.requestLocationUpdates(provider, 10000, 0, mLocationListener);
		}
	}

	public void stopLocation() {
		// Registered handlers are kept; they simply get no more messages until startLocation runs
		// again.
		mLocationManager.removeUpdates(mLocationListener);
	}
}
