/*
 * Drives the house and office lists, the building search and the city picker against the JSON that
 * startHouses gives to startServer, then polls with waitFor until each list's adapter reaches the
 * row count that data implies. The helpers read the activities' private fields popupWindow,
 * lvChild and lvGroup by name through ReflectionHelpers, so renaming those fields breaks these
 * tests. Filters are always driven in the same order: click the tab to show its popup, then click
 * a child row, then click the popup's confirm or reset button.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quarirex.fmm.activity.BuildSearchActivity;
import com.quarirex.fmm.activity.CityListActivity;
import com.quarirex.fmm.activity.HouseDetailActivity;
import com.quarirex.fmm.activity.OfficeBuildListActivity;
import com.quarirex.fmm.activity.PromotionalNewHouseActivity;
import com.quarirex.fmm.adapter.SortAdapter;
import com.quarirex.fmm.entity.CityBean;
import com.quarirex.view.MListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class HouseListsTest extends AppTestBase {

	/** Twelve houses in area 11 of city 1 at prices 0.5 M, 1 M, ... 6 M, every second one a duplex; one in city 2. */
	private void startHouses() throws Exception {
		StringBuilder houses = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			// For i = 12 this gives price 6000000, lat 22.52 and lon 114.22, which the building
			// search test reads back; even i get salestatus and typeid 2 and odd i get 1, so each
			// value matches six houses.
			houses.append(String.format("{'id':'%d','cityid':'1','areaid':'11','name':'House %d','price':'%d','lat':'22.%d','lon':'114.%d',"
					+ "'salestatus':%d,'typeid':'%d'},", i, i, i * 500000, 40 + i, 10 + i, i % 2 == 0 ? 2 : 1, i % 2 == 0 ? 2 : 1));
		}
		// This house is in city 2 and has no areaid, so with App.cityId set to 1 the lists show
		// only the other twelve.
		houses.append("{'id':'99','cityid':'2','name':'Far House','price':'100','lat':'30','lon':'120'}");
		// The same thirteen rows serve as both houses and offices; the city names begin with S, B,
		// A and B, so the picker test can check sorting and a letter shared by two cities.
		startServer("{'houses':[" + houses + "],'offices':[" + houses + "],'cities':[{'id':'1','cityName':'Shenzhen'},"
				+ "{'id':'2','cityName':'Beijing'},{'id':'3','cityName':'Anshan'},{'id':'4','cityName':'Baotou'}],"
				+ "'areas':[{'id':'11','cityid':'1','areaName':'Nanshan'}],'apartmentTypes':[{'id':'1','name':'Flat'},{'id':'2','name':'Duplex'}],"
				+ "'fixtureTypes':[{'id':'1','name':'Bare'},{'id':'2','name':'Furnished'}]}");
		// Set before any activity is built, since the lists are filtered by this city.
		App.cityId = "1";
	}

	/**
	 * An MListView is unwrapped to the ListView it holds; any other view must itself be a
	 * ListView, or the cast fails.
	 */
	private static int rows(Activity activity, int listId) {
		android.view.View view = activity.findViewById(listId);
		ListView list = view instanceof MListView ? ((MListView) view).getListview() : (ListView) view;
		return list.getAdapter().getCount();
	}

	/**
	 * The field only holds a shown popup after a filter tab has been clicked.
	 */
	private static PopupWindow popup(Activity activity) {
		return (PopupWindow) ReflectionHelpers.getField(activity, "popupWindow");
	}

	/**
	 * The choice takes effect only when confirm is clicked, so both clicks are needed.
	 */
	private static void pickChild(Activity activity, int position) {
		ListView child = (ListView) ReflectionHelpers.getField(activity, "lvChild");
		child.performItemClick(null, position, position);
		popup(activity).getContentView().findViewById(R.id.confirm_btn).performClick();
	}

	@Test
	public void promotionalHousesPageFilterBySearchAndPriceAndOpenTheDetail() throws Exception {
		startHouses();
		PromotionalNewHouseActivity list = Robolectric.buildActivity(PromotionalNewHouseActivity.class).setup().get();
		waitFor(() -> rows(list, R.id.lv_content) == 10);
		// The last visible position 9 is the final index of a ten-row count, so this looks like a
		// list scrolled to its end, and the idle scroll callback then loads the next page.
		ListView atEnd = new ListView(list) {
			@Override
			public int getLastVisiblePosition() {
				return 9;
			}

			@Override
			public int getCount() {
				return 10;
			}
		};
		list.onScrollStateChanged(atEnd, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds the remaining two city-1 houses.
		waitFor(() -> rows(list, R.id.lv_content) == 12);
		// a reset on the second page loads the first page again
		list.findViewById(R.id.tv_price).performClick();
		popup(list).getContentView().findViewById(R.id.reset_btn).performClick();
		waitFor(() -> rows(list, R.id.lv_content) == 10);

		list.findViewById(R.id.tv_price).performClick();
		pickChild(list, 1);
		waitFor(() -> rows(list, R.id.lv_content) == 2);
		assertEquals(list.getResources().getStringArray(R.array.totalprice)[1], text(list, R.id.tv_price));

		popup(list).getContentView().findViewById(R.id.reset_btn).performClick();
		waitFor(() -> rows(list, R.id.lv_content) == 10);
		list.findViewById(R.id.tv_area).performClick();
		((ListView) ReflectionHelpers.getField(list, "lvGroup")).performItemClick(null, 1, 1);
		list.findViewById(R.id.tv_more).performClick();
		pickChild(list, 2);
		// Six rows match the six even-numbered houses whose typeid is 2, and the More tab shows
		// that type's name.
		waitFor(() -> rows(list, R.id.lv_content) == 6);
		assertEquals("Duplex", text(list, R.id.tv_more));
		popup(list).getContentView().findViewById(R.id.reset_btn).performClick();
		waitFor(() -> rows(list, R.id.lv_content) == 10);
		((EditText) list.findViewById(R.id.et_search)).setText("House 1");
		// House 1 also matches House 10, House 11 and House 12, which gives four rows.
		waitFor(() -> rows(list, R.id.lv_content) == 4);
		// Index 2 of getCompoundDrawables is the right-hand drawable, and it must be present once
		// the box holds text.
		assertNotNull(((EditText) list.findViewById(R.id.et_search)).getCompoundDrawables()[2]);

		((ListView) list.findViewById(R.id.lv_content)).performItemClick(null, 0, 0);
		// Row 0 is House 1, and its name reaches the detail screen as an extra.
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("House 1", detail.getStringExtra("name"));
	}

	@Test
	public void officeBuildingsFilterBySaleCondition() throws Exception {
		startHouses();
		OfficeBuildListActivity list = Robolectric.buildActivity(OfficeBuildListActivity.class).setup().get();
		waitFor(() -> rows(list, R.id.lv) == 12);
		list.findViewById(R.id.tv_salestatus).performClick();
		pickChild(list, 1);
		// Child 1 leaves six rows, one of the two salestatus groups of six, and the total label
		// shows that count.
		waitFor(() -> rows(list, R.id.lv) == 6);
		assertEquals(list.getString(R.string.promotional_count_house, "6"), text(list, R.id.tv_total_house));
		// a key typed while the last query still loads starts its own query
		((EditText) list.findViewById(R.id.et_search)).setText("House 1");
		((EditText) list.findViewById(R.id.et_search)).setText("House 12");
		// Only House 12 matches, so a single row shows that the later query's result is the one
		// kept.
		waitFor(() -> rows(list, R.id.lv) == 1);
	}

	@Test
	public void buildingSearchHandsTheMapTheBuildingsPosition() throws Exception {
		startHouses();
		Intent forMap = new Intent(app(), BuildSearchActivity.class).addFlags(0x00010001);
		BuildSearchActivity search = Robolectric.buildActivity(BuildSearchActivity.class, forMap).setup().get();
		((EditText) search.findViewById(R.id.search_et)).setText("House 12");
		waitFor(() -> rows(search, R.id.listview) == 1);
		((ListView) search.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent result = shadowOf(search).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// House 12 was seeded with lat 22.52 and lon 114.22; the result returns them as doubles
		// under lat and lng.
		assertEquals(22.52, result.getDoubleExtra("lat", -1), 1e-9);
		assertEquals(114.22, result.getDoubleExtra("lng", -1), 1e-9);
	}

	@Test
	public void buildingSearchDropsTheReplyForAClearedBox() throws Exception {
		startHouses();
		BuildSearchActivity search = Robolectric.buildActivity(BuildSearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.search_et);
		synchronized (server) { // the stand-in answers once the box is cleared
			box.setText("House 1");
			box.setText("");
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Polls every 20 ms, for at most ten seconds, until a message is waiting on the main
		// looper; the test fails if none arrives in that time.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) { // until the reply waits on the main thread
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		// Running that reply must leave the list empty, because the reply belongs to a query the
		// cleared box no longer shows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(search, R.id.listview));
	}

	@Test
	public void cityPickerSortsByLetterAndSetsTheCity() throws Exception {
		startHouses();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.listview);
		// Waiting on the first sort letter as well as the count ensures the sorted list is in
		// place, not the unsorted load.
		waitFor(() -> list.getAdapter().getCount() == 4 && "A".equals(((CityBean) list.getAdapter().getItem(0)).sortLetters));
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			order.add(((CityBean) list.getAdapter().getItem(i)).cityName);
		}
		// Beijing comes before Baotou, so cities that share a letter are not ordered by full name.
		assertEquals(java.util.Arrays.asList("Anshan", "Beijing", "Baotou", "Shenzhen"), order);
		// Letter B first appears at position 1; C has no city and gives -1.
		assertEquals(1, ((SortAdapter) list.getAdapter()).getPositionForSection('B'));
		assertEquals(-1, ((SortAdapter) list.getAdapter()).getPositionForSection('C'));
		// Row 1 is Beijing, with city id 2: picking it sets App.cityId, returns the name as the
		// city extra and finishes the screen.
		list.performItemClick(null, 1, 1);
		assertEquals("2", App.cityId);
		assertEquals("Beijing", shadowOf(cities).getResultIntent().getStringExtra("city"));
		assertTrue(cities.isFinishing());
	}
}
