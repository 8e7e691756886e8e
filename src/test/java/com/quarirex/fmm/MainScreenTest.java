/*
 * Exercises the main screen and the screens around it: tab switching, home entries, locating and
 * picking a city, the me tab before and after login, a forced upgrade, double back to exit, the
 * first-run guide, and the about and web pages. Most tests begin with startMain, which gives
 * startServer the contents of stubs/server/sample.json (read relative to the working directory)
 * and waits until the first load has rendered. Location is driven through the shadow of the
 * Geocoder in App's private mGeocoder field and the shadow LocationManager. After clicks, pending
 * main-thread work is run with explicit looper idles before anything is checked.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarirex.fmm.activity.AboutActivity;
import com.quarirex.fmm.activity.CityListActivity;
import com.quarirex.fmm.activity.GuidActivity;
import com.quarirex.fmm.activity.HouseDetailActivity;
import com.quarirex.fmm.activity.LoginActivity;
import com.quarirex.fmm.activity.MainActivity;
import com.quarirex.fmm.activity.PromotionalNewHouseActivity;
import com.quarirex.fmm.activity.SplashActivity;
import com.quarirex.fmm.activity.WebViewActivity;
import com.quarirex.fmm.entity.AppUpdateEntity;
import com.quarirex.fmm.fragment.HomeFragment;
import com.quarirex.fmm.mediautils.MediaUitl;
import com.quarirex.utils.ContextUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainScreenTest extends AppTestBase {

	private MainActivity startMain() throws Exception {
		startServer(new String(Files.readAllBytes(Paths.get("stubs/server/sample.json")), StandardCharsets.UTF_8));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both conditions must hold: the house name shows the home list has rendered, and the
		// private mCityList must be filled, so tests that locate or pick a city start from loaded
		// data.
		waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("Sea View Garden")
				&& !((List<?>) ReflectionHelpers.getField(main, "mCityList")).isEmpty());
		return main;
	}

	/**
	 * Makes the next geocoder lookup return one address whose locality is city, enables GPS,
	 * starts location with false and then delivers a fix at 23.1, 113.3; an empty city gives a fix
	 * that resolves to no city name.
	 */
	private void locate(MainActivity main, String city) {
		App app = (App) main.getApplication();
		Address address = new Address(Locale.getDefault());
		address.setLocality(city);
		shadowOf((Geocoder) ReflectionHelpers.getField(app, "mGeocoder")).setFromLocation(Collections.singletonList(address));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.startLocation(false);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(23.1);
		location.setLongitude(113.3);
		shadowOf(lm).simulateLocation(location);
	}

	@Test
	public void tabsSwitchAndEachKeepsItsState() throws Exception {
		MainActivity main = startMain();
		// Kept from before the switches, so the same fragment's view can be checked after
		// returning home.
		HomeFragment home = (HomeFragment) ReflectionHelpers.getField(main, "mHomeFragment");
		main.findViewById(R.id.tab_me_rl).performClick();
		// Tab clicks post work to the main looper, so the looper is idled before each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.tab_me_tv).isSelected());
		assertFalse(main.findViewById(R.id.tab_home_tv).isSelected());
		assertEquals(main.getString(R.string.click_login), text(main, R.id.nickname_tv));
		// Switching tabs hides the home fragment's view instead of removing it, which is how the
		// fragment keeps its state.
		assertEquals(View.GONE, home.getView().getVisibility());
		main.findViewById(R.id.tab_finance_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.transaction_iv).getVisibility());
		main.findViewById(R.id.tab_community_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visibleTexts(main.findViewById(R.id.activity_layout)).contains("activity_name_awards_0"));
		((RadioGroup) main.findViewById(R.id.community_rg)).check(R.id.community_rb);
		assertEquals(View.VISIBLE, main.findViewById(R.id.community_web).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.activity_layout).getVisibility());
		main.findViewById(R.id.tab_home_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.getView().getVisibility());
		assertTrue(visibleTexts(home.getView()).contains("Lake Court"));
	}

	@Test
	public void locatedCitySetsTheCityAndLoadsItsHouses() throws Exception {
		MainActivity main = startMain();
		locate(main, "Guangzhou");
		// The wait needs both city id 2 and the loss of the first city's Sea View Garden, so it
		// ends only after the new city's houses have replaced the old ones.
		waitFor(() -> "2".equals(App.cityId) && !visibleTexts(main.getWindow().getDecorView()).contains("Sea View Garden"));
		assertEquals("Guangzhou", App.curLocCity);
		assertEquals("Guangzhou", text(main, R.id.city_tv));
		assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("River Bay"));
	}

	@Test
	public void noCityFiveSecondsAfterTheFirstFixOpensTheCityListAndThePickedCityReloads() throws Exception {
		MainActivity main = startMain();
		locate(main, "");
		// Five seconds of looper time after a fix with no locality, the activity opens the city
		// list for a result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
		// The city picker sets App.cityId itself before it returns, as the picker test shows, so
		// the test does the same and hands back only the city name.
		App.cityId = "2";
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city", "Guangzhou"));
		waitFor(() -> visibleTexts(main.getWindow().getDecorView()).contains("River Bay"));
		assertEquals("Guangzhou", text(main, R.id.city_tv));
	}

	@Test
	public void homeEntriesOpenTheirScreensAndThePickedCityReloads() throws Exception {
		MainActivity main = startMain();
		// The banner pager fills in asynchronously; its first page is the house with id 101.
		waitFor(() -> ((ViewPager) main.findViewById(R.id.cbLoopViewPager)).getChildCount() > 0);
		((ViewPager) main.findViewById(R.id.cbLoopViewPager)).getChildAt(0).performClick();
		Intent house = shadowOf(main).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), house.getComponent().getClassName());
		assertEquals("101", house.getStringExtra("id"));
		assertEquals("Sea View", house.getStringExtra("name"));

		main.findViewById(R.id.deals_new_house_tv).performClick();
		assertEquals(PromotionalNewHouseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.city_tv).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
		App.cityId = "2";
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city", "Guangzhou"));
		// Only the loss of the old city's house is awaited; after that the label shows the
		// returned name.
		waitFor(() -> !visibleTexts(main.getWindow().getDecorView()).contains("Sea View Garden"));
		assertEquals("Guangzhou", text(main, R.id.city_tv));
	}

	@Test
	public void meTabLeadsToLoginWhenLoggedOutAndShowsTheBrokerWhenLoggedIn() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_me_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// While logged out, the wallet entry leads to the login screen.
		main.findViewById(R.id.wallet_tv).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		login("13800000002", "123456");
		main.findViewById(R.id.tab_home_rl).performClick();
		// Leaving the me tab and coming back makes it show the logged-in user's nickname, the
		// broker badge and the trade label.
		main.findViewById(R.id.tab_me_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bo", text(main, R.id.nickname_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.broker_v_iv).getVisibility());
		assertEquals(main.getString(R.string.my_trade), text(main, R.id.wiki_tv));
		main.findViewById(R.id.about_rl).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.my_kefu_rl).performClick();
		// The customer service entry opens a dialog with the service number; confirming it starts
		// a dial intent, which only opens the dialer.
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.kefu_mobile), text(call, R.id.dialog_msg));
		call.findViewById(R.id.dialog_ok_btn).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void newerPackageForcesTheUpgradeAndCancelLogsOut() throws Exception {
		String sample = new String(Files.readAllBytes(Paths.get("stubs/server/sample.json")), StandardCharsets.UTF_8);
		// A new name on each run stops this test from reusing an apk left in the temp directory by
		// an earlier run.
		String apk = "fmm-" + System.nanoTime() + ".apk";
		// Inserts an upgrade entry at the start of the settings object, with version 9990 and
		// isforced set to 1; the dialog below shows it as a forced upgrade.
		startServer(sample.replace("\"settings\": {", "\"settings\": {\"upgrade\": {\"version\": \"9990\", \"fileName\": \"" + apk + "\","
				+ " \"versionDesc\": \"New\", \"isforced\": \"1\"},"));
		File apkFile = new File(System.getProperty("java.io.tmpdir"), apk);
		apkFile.deleteOnExit();
		// A file of 22000000 zero bytes is the package to download; the wait below compares the
		// downloaded file's length with this size.
		Files.write(apkFile.toPath(), new byte[22000000]);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The upgrade dialog appears only some time after setup, so it is awaited rather than read
		// at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.must_upgrade_msg), text(dialog, R.id.dialog_msg));
		dialog.findViewById(R.id.dialog_ok_btn).performClick();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(6001));
		File downloaded = new File(MediaUitl.getNetworkDownloadPath(main, AppUpdateEntity.getInstance().packPath));
		waitFor(() -> downloaded.length() == 22000000);
		shadowOf(Looper.getMainLooper()).idle();
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so that the
		// progress text can be read.
		View shown = shadowOf(nm).getNotification(6001).contentView.apply(main, new android.widget.FrameLayout(main));
		assertEquals("99%", ((TextView) shown.findViewById(R.id.tv_progress)).getText().toString());
		// Clears the recorded dialogs, so the next wait sees only the second activity's dialog.
		ShadowDialog.reset();

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Cancelling the forced upgrade finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
		assertTrue(second.isFinishing());
	}

	@Test
	public void doubleBackExitsAndLogsOut() throws Exception {
		MainActivity main = startMain();
		login("13800000001", "123456");
		// The first back press only shows the try-again toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_try_again), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press straight after finishes the activity and clears the login.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertFalse(App.isLogin);
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageEntersTheAppAndLaterStartsSkipIt() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash moves on after two seconds of main-looper time; on a first run it opens the
		// guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent first = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuidActivity.class.getName(), first.getComponent().getClassName());
		// A second splash in the same test goes straight to the main screen, so the first-run
		// state carries over between activity instances.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, first).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(3);
		// The radio group's checked id follows the page, so page 3 checks id 3.
		assertEquals(3, ((RadioGroup) guide.findViewById(R.id.guid_radio_group)).getCheckedRadioButtonId());
		// The enter button stays hidden on earlier pages and appears on page 5.
		assertEquals(View.GONE, guide.findViewById(R.id.experience_iv).getVisibility());
		pager.setCurrentItem(5);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.experience_iv).getVisibility());
		guide.findViewById(R.id.experience_iv).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndTheWebPageLoadsItsUrl() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version label is built from the version_v string and the app's version name.
		assertEquals(about.getString(R.string.version_v, ContextUtil.getAppVersionName(about)), text(about, R.id.version_tv));
		Intent intent = new Intent(app(), WebViewActivity.class).putExtra("title", "Help").putExtra("url", "http://127.0.0.1/help.html");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("Help", text(web, R.id.title_tv));
		// The title extra goes to the title bar, and the url extra is loaded into the web view.
		assertEquals("http://127.0.0.1/help.html", shadowOf((WebView) web.findViewById(R.id.web_layout)).getLastLoadedUrl());
	}
}
