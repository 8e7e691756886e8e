/*
 * Drives the broker screens end to end against the local backend seeded from DATA. Each test
 * starts the server, logs in the broker account, opens activities through Robolectric, types into
 * fields and clicks, then checks toasts, started intents and the rows the server stored. Requests
 * answer on other threads, so every step that depends on the network goes through waitFor, which
 * idles the main looper until a condition holds. Paged lists are pushed to their next page by
 * calling a scroll listener directly with a ListView whose overrides report the last row as
 * visible.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quarirex.fmm.activity.AccountActivity;
import com.quarirex.fmm.activity.BrokerApplyActivity;
import com.quarirex.fmm.activity.ClientReportActivity;
import com.quarirex.fmm.activity.ClientReportMangerActivity;
import com.quarirex.fmm.activity.HouseTradeActivity;
import com.quarirex.fmm.activity.MyTradeActivity;
import com.quarirex.fmm.activity.ReferralsClientActivity;
import com.quarirex.fmm.activity.TradeDetailActivity;
import com.quarirex.fmm.activity.TradeIncomeActivity;
import com.quarirex.fmm.activity.WebViewActivity;
import com.quarirex.networkmanager.NetWorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


public class BrokerTest extends AppTestBase {
	/**
	 * Seed tables shared by the tests: one user of type 2 whose mobile and password every login
	 * here uses, house 101 that the filing and deal intents name, and a referral message whose web
	 * page the referrals screen opens. Tests patch this text with String.replace before starting
	 * the server, for example turning the user into type 1 or inserting a deals table in front of
	 * the 'houses' key.
	 */
	private static final String DATA = "{'users':[{'userId':2,'sn':'sn2','mobileNo':'13800000002','password':'123456',"
			+ "'nickName':'Bo','userType':2}],'houses':[{'id':'101','name':'Sea View Garden'}],"
			+ "'referralMsgs':[{'code':'zjkh','webSite':'http://127.0.0.1/referral.html','des':'Refer'}]}";

	/**
	 * setText fires the field's text watchers, which is what enables submit buttons and recomputes
	 * the deal totals in the tests below.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * views and listeners exist when the test gets it.
	 */
	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void brokerApplicationFromTheProfileNeedsTheAgreementNameAndCardPhoto() throws Exception {
		// Type 1 makes the user a non-broker, so the profile offers the application; the inserted
		// settings give the agreement URL the apply screen loads.
		startServer(DATA.replace("'userType':2", "'userType':1")
				.replace("'referralMsgs'", "'settings':{'agentPromise':'http://127.0.0.1/agreement.html'},'referralMsgs'"));
		login("13800000002", "123456");
		AccountActivity account = open(AccountActivity.class, new Intent(app(), AccountActivity.class));
		assertEquals(account.getString(R.string.broker_unapply), text(account, R.id.broker_tv));
		account.findViewById(R.id.broker_tv).performClick();
		// The apply screen is started for a result, and this intent is kept so its RESULT_OK can
		// be fed back to the profile further down.
		Intent applying = shadowOf(account).getNextStartedActivityForResult().intent;
		BrokerApplyActivity apply = open(BrokerApplyActivity.class, applying);
		// Submit stays disabled until the agreement box is ticked.
		assertFalse(apply.findViewById(R.id.submit_btn).isEnabled());
		((CheckBox) apply.findViewById(R.id.agreement_cb)).setChecked(true);
		assertTrue(apply.findViewById(R.id.submit_btn).isEnabled());
		// The agreement URL arrives from the server, so the link is tapped only once the mUrl
		// field holding it is filled.
		waitFor(() -> ReflectionHelpers.getField(apply, "mUrl") != null);
		apply.findViewById(R.id.agreement_tv).performClick();
		assertEquals("http://127.0.0.1/agreement.html", shadowOf(apply).getNextStartedActivity().getStringExtra("url"));

		apply.findViewById(R.id.submit_btn).performClick();
		// With the agreement ticked but the fields empty, the first check fails on the name, and
		// the message shown is the name field's own hint.
		assertEquals(((EditText) apply.findViewById(R.id.name_et)).getHint().toString(), toast());
		type(apply, R.id.name_et, "Bo");
		type(apply, R.id.mobile_et, "13800000002");
		apply.findViewById(R.id.submit_btn).performClick();
		// Name and mobile now pass, so the missing card photo is the next check to fail.
		assertEquals(apply.getString(R.string.car_entry_hint), toast());

		// The add button opens the chooser dialog that pickPicture answers with a 40 by 30 PNG
		// written to the cache directory.
		apply.findViewById(R.id.img_add_iv).performClick();
		pickPicture(apply);
		apply.findViewById(R.id.submit_btn).performClick();
		waitFor(apply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		// The stored businesscard is a URL under the server's files/ path, so the picture was
		// uploaded before the application was sent.
		assertTrue(server.table("agentApplies").get(0).get("businesscard").getAsString().startsWith(server.url() + "files/"));
		// Once the profile has the result it shows the pending state, and a further tap on it
		// starts no screen, so no second application can be opened while one is pending.
		shadowOf(account).receiveResult(applying, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
		assertEquals(account.getString(R.string.broker_appling), text(account, R.id.broker_tv));
		shadowOf(account).clearNextStartedActivities();
		account.findViewById(R.id.broker_tv).performClick();
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void clientFilingIsCheckedSentAndListedOnce() throws Exception {
		startServer(DATA);
		login("13800000002", "123456");
		Intent intent = new Intent(app(), ClientReportActivity.class).putExtra("id", "101").putExtra("name", "Sea View Garden")
				.putExtra("notarrivaltime", 3);
		ClientReportActivity report = open(ClientReportActivity.class, intent);
		assertEquals("Sea View Garden", text(report, R.id.houses_name_tv));
		type(report, R.id.client_name_et, "Chen");
		// Seven single-digit boxes hold the first three and last four digits of the client's
		// number; with digits 1385678 the server receives 138****5678, four stars standing for the
		// middle.
		int[] boxes = { R.id.client_mobile_et, R.id.client_mobile_et1, R.id.client_mobile_et2, R.id.client_mobile_et3,
				R.id.client_mobile_et4, R.id.client_mobile_et5, R.id.client_mobile_et6 };
		String digits = "1385678";
		// Submit is enabled only after the name and all seven boxes are filled.
		assertFalse(report.findViewById(R.id.submit_btn).isEnabled());
		for (int i = 0; i < 7; i++) {
			type(report, boxes[i], digits.substring(i, i + 1));
		}
		assertTrue(report.findViewById(R.id.submit_btn).isEnabled());
		report.findViewById(R.id.submit_btn).performClick();
		// The welcome time is still empty, so the first submit stops at that check.
		assertEquals(report.getString(R.string.entry_welcome_time), toast());
		report.findViewById(R.id.welcome_time_tv).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		View screen = picker.getWindow().getDecorView();
		// Measures and lays out the picker window at 480 pixels wide and at most 800 tall, so the
		// heights checked next are measured sizes: a fourth row of the day wheel and the OK button
		// must both get a height above zero, that is, fit inside the window.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		screen.layout(0, 0, 480, screen.getMeasuredHeight());
		assertTrue(((ViewGroup) picker.findViewById(R.id.day)).getChildAt(3).getHeight() > 0);
		assertTrue(picker.findViewById(R.id.dialog_ok_btn).getHeight() > 0);
		// OK with the wheel's default selection fills the welcome time field.
		picker.findViewById(R.id.dialog_ok_btn).performClick();
		assertFalse(text(report, R.id.welcome_time_tv).isEmpty());
		type(report, R.id.remark_et, "Comes on Sunday");
		report.findViewById(R.id.submit_btn).performClick();
		waitFor(report::isFinishing);
		assertEquals("138****5678", server.table("putonRecords").get(0).get("customerphoneno").getAsString());

		// Filing the same client for the same house again is refused with the server's message,
		// and the table still holds a single row.
		ClientReportActivity again = open(ClientReportActivity.class, intent);
		type(again, R.id.client_name_et, "Chen");
		for (int i = 0; i < 7; i++) {
			type(again, boxes[i], digits.substring(i, i + 1));
		}
		again.findViewById(R.id.welcome_time_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		type(again, R.id.remark_et, "Again");
		again.findViewById(R.id.submit_btn).performClick();
		// The refusal arrives on another thread, so the toast is polled rather than read once.
		waitFor(() -> "This client is filed already".equals(toast()));
		assertEquals(1, server.table("putonRecords").size());

		ClientReportMangerActivity filings = open(ClientReportMangerActivity.class, new Intent(app(), ClientReportMangerActivity.class));
		ListView list = (ListView) filings.findViewById(R.id.listview);
		// The filings list loads asynchronously and must show the single filing with the house
		// name from the first filing.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Sea View Garden", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.house_tv)).getText().toString());
	}

	@Test
	public void referralsCheckTheClientAndListThem() throws Exception {
		startServer(DATA);
		login("13800000002", "123456");
		ReferralsClientActivity referrals = open(ReferralsClientActivity.class, new Intent(app(), ReferralsClientActivity.class));
		// Empty fields fail the completeness check first, then '12345' fails the phone-format
		// check.
		referrals.findViewById(R.id.confirm_btn).performClick();
		assertEquals(referrals.getString(R.string.perfect_referral_client_info), toast());
		type(referrals, R.id.name_et, "Chen");
		type(referrals, R.id.phone_et, "12345");
		referrals.findViewById(R.id.confirm_btn).performClick();
		assertEquals(referrals.getString(R.string.entry_correct_phone_num), toast());
		// A number with the +86 prefix is accepted and stored without it, and the new referral
		// appears as the list's only row.
		type(referrals, R.id.phone_et, "+8613811112222");
		referrals.findViewById(R.id.confirm_btn).performClick();
		ListView list = (ListView) referrals.findViewById(R.id.info_lv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("13811112222", server.table("referrals").get(0).get("phoneno").getAsString());
		// The title bar's right button opens the referral page in WebViewActivity.
		referrals.findViewById(R.id.right_btn).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(referrals).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dealTotalsAndRewardAreComputedAndTheDealIsSent() throws Exception {
		startServer(DATA);
		login("13800000002", "123456");
		// The ratio extra '2' is the percentage used for the extra reward.
		Intent intent = new Intent(app(), HouseTradeActivity.class).putExtra("id", "101").putExtra("name", "Sea View Garden").putExtra("ratio", "2");
		HouseTradeActivity trade = open(HouseTradeActivity.class, intent);
		// Area 100 times unit price 50000 fills the total with 5000000.00, and 2 percent of that,
		// 100000, shows in the extra reward text.
		type(trade, R.id.area_et, "100");
		type(trade, R.id.deal_unit_et, "50000");
		assertEquals("5000000.00", ((EditText) trade.findViewById(R.id.deal_total_et)).getText().toString());
		assertTrue(text(trade, R.id.extra_reward_tv).contains("100000"));
		// The computed total alone doesn't pass: the house number is checked first, and after the
		// date and client are filled a seven-digit contact number fails the phone check.
		trade.findViewById(R.id.submit_btn).performClick();
		assertEquals(trade.getString(R.string.house_num_hint1), toast());
		type(trade, R.id.house_number_et, "5-101");
		type(trade, R.id.year_et, "2026");
		type(trade, R.id.month_et, "3");
		type(trade, R.id.day_et, "8");
		type(trade, R.id.client_name_et, "Chen");
		type(trade, R.id.contact_number_et, "1381111");
		trade.findViewById(R.id.submit_btn).performClick();
		assertEquals(trade.getString(R.string.entry_correct_phone_num), toast());
		type(trade, R.id.contact_number_et, "13811112222");
		trade.findViewById(R.id.submit_btn).performClick();
		waitFor(trade::isFinishing);
		// Year, month and day typed separately are sent joined by dashes with month and day padded
		// to two digits, and the house name comes from the intent rather than a typed field.
		assertEquals("2026-03-08", server.table("deals").get(0).get("dealtime").getAsString());
		assertEquals("Sea View Garden", server.table("deals").get(0).get("apartmentname").getAsString());
	}

	@Test
	public void myTradesListBothKindsAndAnEditedDealReloads() throws Exception {
		// Two deals of user 2 with different statuses, so the exception tab and the normal tab
		// each list exactly one.
		startServer(DATA.replace("'houses'", "'deals':[{'id':'d1','userid':'2','status':'3','apartmentname':'Sea View Garden','floornum':'5-101',"
				+ "'dealtotal':'100','createtime':'2026-01-01'},{'id':'d2','userid':'2','status':'2','apartmentname':'Lake Court',"
				+ "'floornum':'1-1','dealtotal':'200','createtime':'2026-01-02'}],'houses'"));
		login("13800000002", "123456");
		MyTradeActivity trades = open(MyTradeActivity.class, new Intent(app(), MyTradeActivity.class));
		// The fragments are read from the activity's private fields; the normal tab's view exists
		// only after its radio button is clicked and the looper idles, hence the null check on
		// getView below.
		Fragment exception = (Fragment) ReflectionHelpers.getField(trades, "mExceptionFragment");
		waitFor(() -> ((ListView) exception.getView().findViewById(R.id.listview)).getAdapter().getCount() == 1);
		trades.findViewById(R.id.normal_rb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment normal = (Fragment) ReflectionHelpers.getField(trades, "mNormalFragment");
		waitFor(() -> normal.getView() != null && ((ListView) normal.getView().findViewById(R.id.listview)).getAdapter().getCount() == 1);

		trades.findViewById(R.id.exception_rb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) exception.getView().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent open = shadowOf(trades).getNextStartedActivityForResult().intent;
		TradeDetailActivity detail = open(TradeDetailActivity.class, open);
		detail.findViewById(R.id.edit_tv).performClick();
		type(detail, R.id.house_number_et, "6-202");
		// After the edit tap, the house number typed here is saved into the first deal on the
		// server.
		detail.findViewById(R.id.confirm_btn).performClick();
		waitFor(detail::isFinishing);
		assertEquals("6-202", server.table("deals").get(0).get("floornum").getAsString());
		// RESULT_OK makes the trade list reload, and the reloaded first row shows the new house
		// number.
		shadowOf(trades).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> ((android.widget.TextView) ((ListView) exception.getView().findViewById(R.id.listview)).getAdapter()
				.getView(0, null, null).findViewById(R.id.number_tv)).getText().toString().contains("6-202"));

		// A fresh detail for the same deal deletes it, leaving one row in the table.
		TradeDetailActivity delete = open(TradeDetailActivity.class, open);
		delete.findViewById(R.id.del_tv).performClick();
		waitFor(delete::isFinishing);
		assertEquals(1, server.table("deals").size());
	}

	@Test
	public void myTradesAskAgainForAFailedPageAndReloadWithTheOtherTabUnopened() throws Exception {
		// Fifty deals whose status alternates between 2 and 3 (i % 2 + 2), so each tab has 25: a
		// full page of 20 and a second page of 5.
		StringBuilder deals = new StringBuilder();
		for (int i = 0; i < 50; i++) {
			deals.append(i > 0 ? "," : "").append("{'id':'d").append(i).append("','userid':'2','status':'").append(i % 2 + 2)
					.append("','apartmentname':'House ").append(i).append("'}");
		}
		startServer(DATA.replace("'houses'", "'deals':[" + deals + "],'houses'"));
		login("13800000002", "123456");
		MyTradeActivity trades = open(MyTradeActivity.class, new Intent(app(), MyTradeActivity.class));
		Fragment exception = (Fragment) ReflectionHelpers.getField(trades, "mExceptionFragment");
		ListView exceptionList = (ListView) exception.getView().findViewById(R.id.listview);
		// After paging past a failed load, returning from the detail with RESULT_OK reloads the
		// list from its first page, back to 20 rows.
		scrollAfterAFailedPage(exception, exceptionList);
		exceptionList.performItemClick(null, 0, 0);
		shadowOf(trades).receiveResult(shadowOf(trades).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(() -> exceptionList.getAdapter().getCount() == 20);

		// The normal tab is opened only now, after that reload, and its own paging must still
		// recover from a failed page.
		trades.findViewById(R.id.normal_rb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment normal = (Fragment) ReflectionHelpers.getField(trades, "mNormalFragment");
		scrollAfterAFailedPage(normal, (ListView) normal.getView().findViewById(R.id.listview));
	}

	/** Scrolls a 20-row page to its end while the server is out of reach, then again once it is back. */
	private void scrollAfterAFailedPage(Fragment fragment, ListView list) throws Exception {
		// Paging starts only after the first page of 20 rows is in.
		waitFor(() -> list.getAdapter().getCount() == 20);
		// Nothing listens on port 1 of the local host, so the next page's request fails.
		NetWorkManager.SERVER_URL = "http://127.0.0.1:1/";
		((AbsListView.OnScrollListener) fragment).onScrollStateChanged(atEnd(list), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waits for the fragment's isLoading flag to clear after the failure before asking again.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(fragment, "isLoading"));
		NetWorkManager.SERVER_URL = server.url();
		((AbsListView.OnScrollListener) fragment).onScrollStateChanged(atEnd(list), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The retry asks for the same second page, so the list grows from 20 to 25 rather than
		// skipping or repeating rows.
		waitFor(() -> list.getAdapter().getCount() == 25);
	}

	/** A list scrolled to its last row. */
	private static ListView atEnd(ListView list) {
		// The overrides report 20 rows with row 19 last visible, which the listeners read as the
		// end of a first page of 20.
		return new ListView(list.getContext()) {
			@Override
			public int getLastVisiblePosition() {
				return 19;
			}

			@Override
			public int getCount() {
				return 20;
			}
		};
	}

	@Test
	public void tradeIncomePagesWhenScrolledToTheEnd() throws Exception {
		// Twenty-five incomes: the first page shows 20 and scrolling to the end loads the other 5.
		StringBuilder incomes = new StringBuilder();
		for (int i = 0; i < 25; i++) {
			incomes.append(i > 0 ? "," : "").append("{'userid':'2','apartmentname':'House ").append(i).append("','bonus':'10'}");
		}
		startServer(DATA.replace("'houses'", "'tradeIncomes':[" + incomes + "],'houses'"));
		login("13800000002", "123456");
		TradeIncomeActivity income = open(TradeIncomeActivity.class, new Intent(app(), TradeIncomeActivity.class));
		ListView list = (ListView) income.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 20);
		// TradeIncomeActivity is itself the list's scroll listener, so the end-of-list call goes
		// straight to it.
		income.onScrollStateChanged(atEnd(list), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() == 25);
	}
}
