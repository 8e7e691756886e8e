/*
 * Exercises the house screens (detail, house types, pictures, news and videos, booking, follows
 * and subscriptions) against the local backend, most tests seeded from stubs/server/sample.json
 * and some from inline tables or a patched copy of that file. Each test opens an activity, waits
 * for its asynchronous load by polling the views, acts through clicks, dialogs or raw touch
 * events, and checks the views, the intents started and the server's tables. Paging goes through
 * scrollToEnd, which calls a list's registered scroll listener directly, and pointing
 * NetWorkManager.SERVER_URL elsewhere for a moment makes one page fail.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.VideoView;

import com.quarirex.fmm.activity.ClientReportActivity;
import com.quarirex.fmm.activity.HouseDetailActivity;
import com.quarirex.fmm.activity.HouseDynamicListActivity;
import com.quarirex.fmm.activity.HousePictureActivity;
import com.quarirex.fmm.activity.HouseTradeActivity;
import com.quarirex.fmm.activity.HouseTypeDetailActivity;
import com.quarirex.fmm.activity.HouseTypeListActivity;
import com.quarirex.fmm.activity.MyAttentionActivity;
import com.quarirex.fmm.activity.MySubscriptionActivity;
import com.quarirex.fmm.activity.ReservationLookHouseActivity;
import com.quarirex.fmm.activity.VideoShowHouseListActivity;
import com.quarirex.fmm.activity.VideoViewActivity;
import com.quarirex.fmm.activity.WebViewActivity;
import com.quarirex.fmm.entity.PicBean;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.view.MListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class HouseDetailTest extends AppTestBase {

	private void startSample() throws Exception {
		// The sample path is relative to the working directory the tests run in.
		startServer(new String(Files.readAllBytes(Paths.get("stubs/server/sample.json")), StandardCharsets.UTF_8));
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Intent house(Class<?> cls) {
		// The extras name house 101 under the id, name and title keys the house screens read.
		return new Intent(app(), cls).putExtra("id", "101").putExtra("name", "Sea View Garden").putExtra("title", "Sea View Garden");
	}

	private static ListView list(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Some screens wrap their list in MListView; this returns the inner ListView in that case
		// and the view itself otherwise.
		return view instanceof MListView ? ((MListView) view).getListview() : (ListView) view;
	}

	private static String next(Activity activity) {
		// Throws a NullPointerException when the activity started nothing, since
		// getNextStartedActivity then returns null.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void houseDetailShowsTheHouseFollowsSubscribesAndOpensTheBrokerEntries() throws Exception {
		startSample();
		login("13800000002", "123456");
		HouseDetailActivity detail = open(HouseDetailActivity.class, house(HouseDetailActivity.class));
		// The price text marks the end of the detail load; the strings checked here come from the
		// sample data.
		waitFor(() -> "52000/m2".equals(text(detail, R.id.price_tv)));
		assertEquals("Sea View Garden", text(detail, R.id.title_tv));
		assertTrue(text(detail, R.id.address_tv).contains("1 Shekou Road"));
		// visibleTexts skips hidden views and empty TextViews, so only the filled marker labels
		// appear, in layout order.
		assertEquals("[Sea view, School]", visibleTexts(detail.findViewById(R.id.marker_ll)).toString());
		detail.findViewById(R.id.right_btn).performClick();
		// Sharing goes through a chooser, and the text to share sits in the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Found on FMM: Sea View Garden More on our website.", share.getStringExtra(Intent.EXTRA_TEXT));

		// The follow button toggles: the first tap adds one row to attentions, the second tap
		// after the pause removes it.
		detail.findViewById(R.id.attention_ll).performClick();
		waitFor(() -> detail.getString(R.string.attention_succ).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.table("attentions").size());
		Thread.sleep(600);
		detail.findViewById(R.id.attention_ll).performClick();
		waitFor(() -> server.table("attentions").isEmpty());

		detail.findViewById(R.id.subsc_ll).performClick();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.sms_inform_cb)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		// With the SMS box checked, the stored subscription has push type '3'.
		waitFor(() -> server.table("subs").size() == 1);
		assertEquals("3", server.table("subs").get(0).get("pushtype").getAsString());

		// The broker entries become visible only after a load, so the filing icon is awaited
		// before either entry is tapped.
		waitFor(() -> detail.findViewById(R.id.house_filing_iv).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.house_deal_iv).performClick();
		Intent trade = shadowOf(detail).getNextStartedActivity();
		assertEquals(HouseTradeActivity.class.getName(), trade.getComponent().getClassName());
		assertEquals("101", trade.getStringExtra("id"));
		detail.findViewById(R.id.house_filing_iv).performClick();
		Intent filing = shadowOf(detail).getNextStartedActivity();
		assertEquals(ClientReportActivity.class.getName(), filing.getComponent().getClassName());
		// notarrivaltime from the house data is passed on to the filing screen.
		assertEquals(3, filing.getIntExtra("notarrivaltime", 0));

		detail.findViewById(R.id.dynamic_layout).performClick();
		assertEquals(WebViewActivity.class.getName(), next(detail));
		detail.findViewById(R.id.video_look_house_tv).performClick();
		Intent video = shadowOf(detail).getNextStartedActivity();
		// The video entry hands its URL over as 'path', and the player shows the house title and
		// gives that URL to its VideoView.
		assertEquals("http://127.0.0.1/v.mp4", video.getStringExtra("path"));
		VideoViewActivity player = open(VideoViewActivity.class, video);
		assertEquals("Sea View Garden", text(player, R.id.title_tv));
		assertEquals("http://127.0.0.1/v.mp4", shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoURIString());
	}

	@Test
	public void houseTypesListAndOpenTheTypeOfThisHouseAndItsEmptyGallery() throws Exception {
		startSample();
		HouseTypeListActivity types = open(HouseTypeListActivity.class, house(HouseTypeListActivity.class));
		// The sample has one house type for house 101; its detail opens with that house id.
		waitFor(() -> list(types, R.id.lv).getAdapter().getCount() == 1);
		list(types, R.id.lv).performItemClick(null, 0, 0);
		Intent type = shadowOf(types).getNextStartedActivity();
		assertEquals(HouseTypeDetailActivity.class.getName(), type.getComponent().getClassName());
		assertEquals("101", type.getStringExtra("id"));
		HouseTypeDetailActivity detail = open(HouseTypeDetailActivity.class, type);
		assertEquals("A", text(detail, R.id.title_tv));
		detail.findViewById(R.id.iv_pic).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		// The picture entry of the type opens a gallery with no tabs at all.
		assertEquals(0, ((RadioGroup) open(HousePictureActivity.class, gallery).findViewById(R.id.radiogroup)).getChildCount());
	}

	@Test
	public void houseTypeRowsShowOnlyTheirOwnMarkers() throws Exception {
		// Two layouts of house 101: A with two markers and B with one.
		startServer("{'layouts':[{'baseid':'101','name':'A','typelist':[{'typename':'South'},{'typename':'Corner'}]},"
				+ "{'baseid':'101','name':'B','typelist':[{'typename':'Garden'}]}]}");
		ListView types = list(open(HouseTypeListActivity.class, house(HouseTypeListActivity.class)), R.id.lv);
		waitFor(() -> types.getAdapter().getCount() == 2);
		View row = types.getAdapter().getView(0, null, types);
		assertEquals("[South, Corner]", visibleTexts(row.findViewById(R.id.marker_layout)).toString());
		row = types.getAdapter().getView(1, row, types); // the row recycled for the next item
		// Only Garden shows, so A's markers were cleared from the reused row rather than kept
		// beside B's.
		assertEquals("[Garden]", visibleTexts(row.findViewById(R.id.marker_layout)).toString());
	}

	@Test
	public void newsListLoadsAgainAPageThatFailed() throws Exception {
		// Twelve news items: a first page of 10 and a second page of 2.
		StringBuilder news = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			news.append(i > 1 ? "," : "").append("{'baseid':'101','title':'News ").append(i).append("'}");
		}
		startServer("{'news':[" + news + "]}");
		ListView list = list(open(HouseDynamicListActivity.class, house(HouseDynamicListActivity.class)), R.id.lv);
		waitFor(() -> list.getAdapter().getCount() == 10);
		NetWorkManager.SERVER_URL = server.url() + "gone/"; // the second page fails to load
		scrollToEnd(list);
		// The loading dialog closing marks the end of the failed request; the same scroll is then
		// repeated.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		NetWorkManager.SERVER_URL = server.url();
		scrollToEnd(list);
		// Exactly 12 rows means the failed second page was asked for again, neither skipped nor
		// added twice.
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void aHouseTypeWithTwelveKindsShowsThemAll() throws Exception {
		StringBuilder kinds = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			kinds.append(i > 1 ? "," : "").append("{'typename':'Kind ").append(i).append("'}");
		}
		// Puts a typelist of twelve kinds just before the sample's "makeup" key, giving the house
		// all twelve.
		startServer(new String(Files.readAllBytes(Paths.get("stubs/server/sample.json")), StandardCharsets.UTF_8)
				.replace("\"makeup\"", "\"typelist\": [" + kinds + "], \"makeup\""));
		HouseDetailActivity detail = open(HouseDetailActivity.class, house(HouseDetailActivity.class));
		// Both the detail and the type row must show the twelfth kind, so neither stops listing
		// after fewer.
		waitFor(() -> visibleTexts(detail.getWindow().getDecorView()).contains("Kind 12"));
		HouseTypeListActivity types = open(HouseTypeListActivity.class, house(HouseTypeListActivity.class));
		ListView list = list(types, R.id.lv);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).contains("Kind 12"));
	}

	@Test
	public void newsAndVideosListOpenTheirPages() throws Exception {
		startSample();
		HouseDynamicListActivity news = open(HouseDynamicListActivity.class, house(HouseDynamicListActivity.class));
		waitFor(() -> list(news, R.id.lv).getAdapter().getCount() == 1);
		list(news, R.id.lv).performItemClick(null, 0, 0);
		assertEquals(WebViewActivity.class.getName(), next(news));
		VideoShowHouseListActivity videos = open(VideoShowHouseListActivity.class, house(VideoShowHouseListActivity.class));
		waitFor(() -> list(videos, R.id.lv).getAdapter().getCount() == 1);
		list(videos, R.id.lv).performItemClick(null, 0, 0);
		assertEquals(VideoViewActivity.class.getName(), next(videos));
	}

	@Test
	public void picturesHaveATabPerKindAndCountWithinIt() throws Exception {
		ArrayList<PicBean> pics = new ArrayList<PicBean>();
		// Outside holds two images in one comma-separated string and Plan holds one, three
		// pictures in all.
		for (String[] p : new String[][] { { "Outside", "http://127.0.0.1/a.png,http://127.0.0.1/b.png" }, { "Plan", "http://127.0.0.1/c.png" } }) {
			PicBean bean = new PicBean();
			bean.typename = p[0];
			bean.image = p[1];
			pics.add(bean);
		}
		ActivityController<HousePictureActivity> controller = Robolectric.buildActivity(HousePictureActivity.class,
				new Intent(app(), HousePictureActivity.class).putExtra("data", pics)).setup();
		HousePictureActivity gallery = controller.get();
		RadioGroup tabs = (RadioGroup) gallery.findViewById(R.id.radiogroup);
		// One tab per kind, and the index counts over all three pictures, starting at 1/3 on
		// Outside's first.
		assertEquals(2, tabs.getChildCount());
		assertEquals("1/3", text(gallery, R.id.index_tv));
		// Picking the Plan tab jumps to its picture, the third overall.
		tabs.getChildAt(1).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("3/3", text(gallery, R.id.index_tv));

		// Recreates the activity as a configuration change would; the fragment at pager position 0
		// is found by FragmentPagerAdapter's 'android:switcher:<pager id>:<position>' tag, and its
		// inner pager must still hold Outside's two pictures.
		HousePictureActivity turned = controller.recreate().get();
		Fragment outside = turned.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		assertEquals(2, ((ViewPager) outside.getView().findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void bookingAViewingNeedsTheSmsCode() throws Exception {
		startSample();
		login("13800000001", "123456");
		ReservationLookHouseActivity book = open(ReservationLookHouseActivity.class, house(ReservationLookHouseActivity.class));
		((EditText) book.findViewById(R.id.mobile_et)).setText("123");
		// A three-digit number is rejected before any code is asked for.
		book.findViewById(R.id.get_vercode_btn).performClick();
		assertEquals(book.getString(R.string.entry_correct_phone_num), ShadowToast.getTextOfLatestToast());
		((EditText) book.findViewById(R.id.mobile_et)).setText("13800000001");
		book.findViewById(R.id.reservation_btn).performClick();
		// A valid number without a code fails, and the message is the code field's hint.
		assertEquals(((EditText) book.findViewById(R.id.vercode_et)).getHint().toString(), ShadowToast.getTextOfLatestToast());
		book.findViewById(R.id.get_vercode_btn).performClick();
		// The server keeps the last code sent to each number, and the test types that code back
		// in.
		waitFor(() -> server.lastCode("13800000001") != null);
		((EditText) book.findViewById(R.id.vercode_et)).setText(server.lastCode("13800000001"));
		book.findViewById(R.id.reservation_btn).performClick();
		waitFor(() -> book.findViewById(R.id.reservation_succ_layout).getVisibility() == View.VISIBLE);
		// Success shows the success layout and stores a reservation naming the house.
		assertEquals("Sea View Garden", server.table("reservations").get(0).get("basename").getAsString());
	}

	/** Tells the list's registered scroll listener that scrolling stopped with the last row shown. */
	private static void scrollToEnd(ListView list) {
		// A throwaway ListView whose count follows the real adapter and whose last visible row is
		// the last one, so a listener comparing the two sees the end; the listener itself is read
		// from AbsListView's private mOnScrollListener field, whichever object registered it.
		ListView atEnd = new ListView(list.getContext()) {
			@Override
			public int getLastVisiblePosition() {
				return getCount() - 1;
			}

			@Override
			public int getCount() {
				return list.getAdapter().getCount();
			}
		};
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(atEnd, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Sends a down and an up 50 ms apart at height y, moving from downX to upX (equal x is a tap,
	 * a smaller upX a leftward swipe), then runs one second of main-looper time so posted and
	 * delayed work finishes.
	 */
	private static void touch(ListView list, float downX, float upX, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, upX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void followsAndSubscriptionsPageAndCancelBySwipe() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			// Twelve rows of user 1 used for both attentions and subs, so each list has a first
			// page of 10 and a second of 2.
			rows.append(i > 1 ? "," : "").append("{'id':'").append(i).append("','userid':'1','type':'1','baseid':'101','basename':'House ")
					.append(i).append("','title':'News ").append(i).append("'}");
		}
		String sample = new String(Files.readAllBytes(Paths.get("stubs/server/sample.json")), StandardCharsets.UTF_8);
		// Both tables are inserted just before the sample's settings key.
		startServer(sample.replace("\"settings\": {", ("'attentions':[" + rows + "],'subs':[" + rows + "],\"settings\": {").replace('\'', '"')));
		login("13800000001", "123456");
		MyAttentionActivity follows = open(MyAttentionActivity.class, new Intent(app(), MyAttentionActivity.class));
		ListView list = (ListView) follows.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// a tap on the right end of a closed row is the row's tap: it opens the house, unfollows nothing
		shadowOf(follows).clearNextStartedActivities();
		// x is 10 pixels inside the list's right edge and y the middle of the first row.
		float x = list.getWidth() - 10, y = list.getChildAt(0).getHeight() / 2f;
		touch(list, x, x, y);
		assertEquals(HouseDetailActivity.class.getName(), shadowOf(follows).getNextStartedActivity().getComponent().getClassName());
		assertEquals("House 1", text(list.getChildAt(0), R.id.project_title_tv));
		// A leftward swipe from x to x/2 opens the first row, and a tap on the same spot then
		// unfollows it, removing it both from the server and from the list.
		touch(list, x, x / 2, y);
		touch(list, x, x, y);
		waitFor(() -> server.table("attentions").size() == 11 && list.getAdapter().getCount() == 11);

		MySubscriptionActivity subs = open(MySubscriptionActivity.class, new Intent(app(), MySubscriptionActivity.class));
		ListView subList = (ListView) subs.findViewById(R.id.listview);
		waitFor(() -> subList.getAdapter() != null && subList.getAdapter().getCount() == 10);
		// Scrolls down to row 9 and records the first visible row before paging.
		subList.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int top = subList.getFirstVisiblePosition();
		scrollToEnd(subList);
		waitFor(() -> subList.getAdapter().getCount() == 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// top above zero shows the list had scrolled, so the equality below means the new page
		// didn't reset the position.
		assertTrue(top > 0);
		assertEquals(top, subList.getFirstVisiblePosition()); // the next page keeps the user's place
		// The cancel control of a freshly built first row removes that subscription, dropping the
		// server table to 11 rows, and a toast reports the result.
		subList.getAdapter().getView(0, null, subList).findViewById(R.id.back_control_tv).performClick();
		waitFor(() -> server.table("subs").size() == 11);
		assertTrue(ShadowToast.getTextOfLatestToast() != null);
	}
}
