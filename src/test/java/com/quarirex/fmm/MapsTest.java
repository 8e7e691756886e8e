/*
 * Checks the two map screens through the BaiduMap of each screen's mapview: the house map, opened
 * with a position and a title, and the map finder, which marks houses from startServer's data
 * around a location fix. The tests read the map's public fields status, overlays, infoWindow and
 * myLocationData, and call its stored marker and map click listeners directly instead of sending
 * touches.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.quarirex.fmm.activity.BuildSearchActivity;
import com.quarirex.fmm.activity.HouseDetailActivity;
import com.quarirex.fmm.activity.HouseDetailMapActivity;
import com.quarirex.fmm.activity.MapFindHouseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapsTest extends AppTestBase {

	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.mapview)).getMap();
	}

	@Test
	public void houseMapCentresOnTheHouseAndShowsWhatIsNearby() throws Exception {
		Intent intent = new Intent(app(), HouseDetailMapActivity.class).putExtra("lat", "22.49").putExtra("lon", "113.92")
				.putExtra("title", "Sea View Garden");
		HouseDetailMapActivity activity = Robolectric.buildActivity(HouseDetailMapActivity.class, intent).setup().get();
		BaiduMap map = map(activity);
		// The lat extra arrives as a string, yet the map centres on 22.49 and starts with one
		// marker titled after the house.
		assertEquals(22.49, map.status.target.latitude, 1e-9);
		assertEquals(1, map.overlays.size());
		assertEquals("Sea View Garden", ((Marker) map.overlays.get(0)).getTitle());

		// This extra marker, added before the search, shows that choosing a nearby category clears
		// earlier markers.
		map.addOverlay(new MarkerOptions().position(new LatLng(22.5, 113.93)).title("Bus stop"));
		activity.findViewById(R.id.tv_type1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.tv_type1).isSelected());
		assertEquals(1, map.overlays.size());
		// Only the house marker remains, and since nothing nearby was found the unfind_result
		// toast shows.
		assertEquals(activity.getString(R.string.unfind_result), ShadowToast.getTextOfLatestToast());

		Overlay poi = map.addOverlay(new MarkerOptions().position(new LatLng(22.5, 113.93)).title("Bus stop"));
		// Clicking a marker opens an info window whose view is a button labelled with the marker's
		// title; a click on the map closes it again.
		map.markerClickListener.onMarkerClick((Marker) poi);
		assertEquals("Bus stop", ((Button) map.infoWindow.view).getText().toString());
		map.mapClickListener.onMapClick(new LatLng(22.5, 113.9));
		assertNull(map.infoWindow);
	}

	@Test
	public void mapFinderMarksTheHousesInsideTheMapFiltersByRoomsAndFollowsTheSearch() throws Exception {
		// Near and Near too lie close to the coming fix at 22.5, 113.92, while Far is at 30, 120;
		// room holds either one count or a comma-separated list.
		startServer("{'houses':[{'id':'1','name':'Near','lat':'22.501','lon':'113.921','room':'2'},"
				+ "{'id':'2','name':'Far','lat':'30.0','lon':'120.0'},{'id':'3','name':'Near too','lat':'22.502','lon':'113.922','room':'3,4'}]}");
		MapFindHouseActivity finder = Robolectric.buildActivity(MapFindHouseActivity.class).setup().get();
		BaiduMap map = map(finder);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		((App) app()).startLocation(false);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(22.5);
		location.setLongitude(113.92);
		shadowOf(lm).simulateLocation(location);
		// Two markers appear, for the two near houses; Far is left out.
		waitFor(() -> map.overlays.size() == 2);
		assertNotNull(map.myLocationData);
		assertEquals(finder.getString(R.string.map_search_count_values, 2), text(finder, R.id.result_tv));
		// The first marker is Near, id 1, and clicking it opens that house's detail screen.
		map.markerClickListener.onMarkerClick((Marker) map.overlays.get(0));
		Intent house = shadowOf(finder).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
		assertEquals("1", house.getStringExtra("id"));

		finder.findViewById(R.id.filtrate_tv).performClick();
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.room_rg)).check(R.id.room3_rb);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> map.overlays.size() == 1 && ((Marker) map.overlays.get(0)).getPosition().latitude == 22.502);
		finder.findViewById(R.id.filtrate_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reset_tv).performClick();
		waitFor(() -> map.overlays.size() == 2);

		finder.findViewById(R.id.search_tv).performClick();
		Intent search = shadowOf(finder).getNextStartedActivityForResult().intent;
		assertEquals(BuildSearchActivity.class.getName(), search.getComponent().getClassName());
		// A search result at 30, 120 recentres the map there, and Far becomes the one marked
		// house.
		shadowOf(finder).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("lat", 30.0).putExtra("lng", 120.0));
		waitFor(() -> map.overlays.size() == 1 && ((Marker) map.overlays.get(0)).getPosition().latitude == 30.0);
		assertEquals(30.0, map.status.target.latitude, 1e-9);
	}
}
