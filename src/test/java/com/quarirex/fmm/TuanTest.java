/*
 * Walks the group-buy flow under Robolectric against a served JSON store: shop list, product
 * detail, order confirmation with payment, and order records with a review. Each test starts the
 * server with its data and logs in when the screen needs a user. It then drives views by id and
 * checks both the next started intent and the rows the server recorded. Results that arrive later
 * are awaited with waitFor. Payment outcome is switched through PayClient's test flag, which the
 * @After hook resets.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.payment.PayClient;
import com.quarirex.fmm.activity.LoginActivity;
import com.quarirex.fmm.activity.ProductParamsActivity;
import com.quarirex.fmm.activity.TuanAssessActivity;
import com.quarirex.fmm.activity.TuanOrderConfirmActivity;
import com.quarirex.fmm.activity.TuanPayActivity;
import com.quarirex.fmm.activity.TuanShopActivity;
import com.quarirex.fmm.activity.TuanShopDetailActivity;
import com.quarirex.fmm.activity.TuanShopRecordsActivity;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.view.ScrollBottomScrollView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class TuanTest extends AppTestBase {
	/**
	 * The detail test's numbers rest on this one product: 37 orders against a top buycount of 120,
	 * two price rules, and a second price-contrast entry of 420.
	 */
	private static final String PRODUCT = "{'id':'1','name':'Rice cooker','promotion_img':'','orderseq':1,'baseprice':'399',"
			+ "'description':'Cooks rice','endSeconds':1830000000,'orderCount':37,'grouponActive':'1',"
			+ "'priceRules':[{'grouponprice':'349','buycount':60},{'grouponprice':'299','buycount':120}],"
			+ "'priceContrast':[{'salename':'Shop A','saleprice':399},{'salename':'Shop B','saleprice':420}]}";
	/**
	 * The shared store holds one user to log in as, the product, its parameters with one function
	 * entry, and community address id 7, which the order test expects back.
	 */
	private static final String DATA = "{'users':[{'userId':2,'sn':'sn2','mobileNo':'13800000002','password':'123456','nickName':'Bo'}],"
			+ "'products':[" + PRODUCT + "],'productParams':[{'id':'1','functionParams':[{'attrname':'Power','attrvalue':'800 W'}],"
			+ "'specifiParams':[],'moreParams':[]}],'communityAddrs':[{'id':'7','address':'Shekou Community','addressDesc':'1 Shekou Road'}]}";

	@After
	public void unpaid() {
		PayClient.setPaidForTest(false);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void shopListsProductsPagesAtTheBottomAndTakesSuggestions() throws Exception {
		// Eighteen products: id 50 with orderseq 0, plus ids 1 to 17. The test expects id 50 alone
		// in the banner and the other 17 in the list.
		StringBuilder products = new StringBuilder("{'id':'50','orderseq':0,'promotion_img':''}");
		for (int i = 1; i <= 17; i++) {
			products.append(",{'id':'").append(i).append("','orderseq':").append(i).append(",'promotion_img':''}");
		}
		startServer("{'users':[{'userId':2,'sn':'sn2','mobileNo':'13800000002','password':'123456'}],'products':[" + products + "]}");
		TuanShopActivity shop = Robolectric.buildActivity(TuanShopActivity.class).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.listview);
		// The first load is expected to hold 14 rows. Scrolling to the bottom and calling
		// scrollBottom brings in the remaining 3, for 17.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 14);
		((ScrollBottomScrollView) shop.findViewById(R.id.scrollview)).scrollTo(0, 100000);
		shop.scrollBottom();
		waitFor(() -> list.getAdapter().getCount() == 17);
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) shop.findViewById(R.id.cbLoopViewPager);
		waitFor(() -> banner.getChildCount() == 1);
		banner.getChildAt(0).performClick();
		Intent product = shadowOf(shop).getNextStartedActivity();
		assertEquals(TuanShopDetailActivity.class.getName(), product.getComponent().getClassName());
		// The banner page opens the detail of id 50, passed as an int extra.
		assertEquals(50, product.getIntExtra("id", 0));

		shop.findViewById(R.id.suggest_tv).performClick();
		// Without a logged-in user, the suggestion link opens login instead of the popup.
		assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		login("13800000002", "123456");
		shop.findViewById(R.id.suggest_tv).performClick();
		PopupWindow popup = shadowOf(shop.getApplication()).getLatestPopupWindow();
		// Confirming with the text field empty only toasts. The second confirm, with text, posts a
		// suggestion row.
		popup.getContentView().findViewById(R.id.confirm_tv).performClick();
		assertEquals(shop.getString(R.string.tuan_suggest_toast), ShadowToast.getTextOfLatestToast());
		((EditText) popup.getContentView().findViewById(R.id.comm_et)).setText("Kettle");
		popup.getContentView().findViewById(R.id.confirm_tv).performClick();
		waitFor(() -> server.table("suggestions").size() == 1);
		assertEquals("Kettle", server.table("suggestions").get(0).get("comm").getAsString());
	}

	@Test
	public void productDetailShowsPricesProgressChartAndParamsThenOrders() throws Exception {
		startServer(DATA);
		Intent intent = new Intent(app(), TuanShopDetailActivity.class).putExtra("id", 1);
		TuanShopDetailActivity detail = Robolectric.buildActivity(TuanShopDetailActivity.class, intent).setup().get();
		// The price text is the sign that the detail data arrived. Its 37 orders of 120 then give
		// 31 after rounding 30.8.
		waitFor(() -> detail.getString(R.string.price_v, "399").equals(text(detail, R.id.price_tv)));
		assertEquals(31, ((android.widget.ProgressBar) detail.findViewById(R.id.progress)).getProgress());
		assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.price_rules_tvlayout)).getChildCount());
		LineChart chart = (LineChart) detail.findViewById(R.id.linechart);
		// The Y value at index 1 of the first data set is Shop B's 420, so the chart follows
		// priceContrast order.
		assertEquals(420f, chart.getData().getDataSets().get(0).getYVals().get(1).getVal(), 0f);
		// The params button is pressed only once the params bean has been set by its own request.
		waitFor(() -> ReflectionHelpers.getField(detail, "mParamsBean") != null);
		detail.findViewById(R.id.param_btn).performClick();
		Intent params = shadowOf(detail).getNextStartedActivity();
		ProductParamsActivity paramScreen = Robolectric.buildActivity(ProductParamsActivity.class, params).setup().get();
		assertEquals(1, ((ListView) paramScreen.findViewById(R.id.func_params_lv)).getAdapter().getCount());

		detail.findViewById(R.id.confirm_tv).performClick();
		// Ordering before login redirects to login. After login, one press of add is expected to
		// raise the count in the order intent to 2.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		login("13800000002", "123456");
		detail.findViewById(R.id.add_tv).performClick();
		detail.findViewById(R.id.confirm_tv).performClick();
		Intent order = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(TuanOrderConfirmActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(2, order.getIntExtra("count", 0));
	}

	@Test
	public void orderIsCheckedConfirmedAndItsPaymentMeetsTheUnpaidAnswer() throws Exception {
		startServer(DATA);
		login("13800000002", "123456");
		Intent intent = new Intent(app(), TuanOrderConfirmActivity.class).putExtra("product_id", "1").putExtra("product_img", "")
				.putExtra("product_name", "Rice cooker").putExtra("product_price", "399").putExtra("count", 2);
		TuanOrderConfirmActivity confirm = Robolectric.buildActivity(TuanOrderConfirmActivity.class, intent).setup().get();
		RadioGroup communities = (RadioGroup) confirm.findViewById(R.id.radiogroup);
		waitFor(() -> communities.getChildCount() == 1);
		// check(0) relies on the lone community button built from the served address having id 0.
		communities.check(0);
		type(confirm, R.id.detail_addr_et, "Flat 5");
		// Validation runs in a fixed order: a missing receiver name is reported first, then a
		// short number such as 1380 is rejected as a mobile.
		confirm.findViewById(R.id.order_confirm_tv).performClick();
		assertEquals(confirm.getString(R.string.entry_receiver_name), ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.receiver_et, "Bo");
		type(confirm, R.id.contact_num_et, "1380");
		confirm.findViewById(R.id.order_confirm_tv).performClick();
		assertEquals(confirm.getString(R.string.entry_receiver_mobile), ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.contact_num_et, "13800000002");
		confirm.findViewById(R.id.order_confirm_tv).performClick();
		waitFor(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
		assertEquals("7", server.table("orders").get(0).get("addressid").getAsString());
		Intent payIntent = shadowOf(confirm).getNextStartedActivityForResult().intent;

		TuanPayActivity pay = Robolectric.buildActivity(TuanPayActivity.class, payIntent).setup().get();
		// 399 × 2 = 798, shown with two decimals.
		assertEquals(pay.getString(R.string.price_v, "798.00"), text(pay, R.id.total_tv));
		pay.findViewById(R.id.alipay_ll).performClick();
		pay.findViewById(R.id.submit_btn).performClick();
		// With the flag still unpaid, the Alipay submit toasts pay_fail and the screen stays open.
		// After setting it to paid, the same click finishes with RESULT_OK.
		assertEquals(pay.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		PayClient.setPaidForTest(true);
		pay.findViewById(R.id.submit_btn).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

		// Back on the still-open confirm screen, ticking the other-address box sends the typed
		// street into the second order as addressDetail.
		confirm.findViewById(R.id.other_addr_cbox).performClick();
		type(confirm, R.id.other_addr_et, "9 Harbour Street");
		confirm.findViewById(R.id.order_confirm_tv).performClick();
		waitFor(() -> server.table("orders").size() == 2);
		assertEquals("9 Harbour Street", server.table("orders").get(1).get("addressDetail").getAsString());
	}

	@Test
	public void ordersAreListedCancelledAndReviewed() throws Exception {
		// The orders list is spliced in just before the products key: A1 with status 1 and A2 with
		// status 10, both for user 2.
		startServer(DATA.replace("'products'", "'orders':[{'orderNo':'A1','userid':'2','orderStatus':1,'productId':'1','productName':'Rice cooker',"
				+ "'productPrice':'399','productQuantity':'1'},{'orderNo':'A2','userid':'2','orderStatus':10,'productId':'1',"
				+ "'productName':'Rice cooker','productPrice':'399','productQuantity':'1'}],'products'"));
		login("13800000002", "123456");
		TuanShopRecordsActivity records = Robolectric.buildActivity(TuanShopRecordsActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Pressing the control on row 0 is expected to set A1 to status 5 on the server and drop
		// it from the list, leaving A2.
		list.getAdapter().getView(0, null, list).findViewById(R.id.order_control_tv).performClick();
		waitFor(() -> "5".equals(server.table("orders").get(0).get("orderStatus").getAsString()) && list.getAdapter().getCount() == 1);

		list.getAdapter().getView(0, null, list).findViewById(R.id.status_tv).performClick();
		Intent review = shadowOf(records).getNextStartedActivity();
		assertEquals(TuanAssessActivity.class.getName(), review.getComponent().getClassName());
		TuanAssessActivity assess = Robolectric.buildActivity(TuanAssessActivity.class, review).setup().get();
		type(assess, R.id.comment_et, "Good rice");
		((RadioGroup) assess.findViewById(R.id.comment_rg)).check(R.id.comment3);
		assess.findViewById(R.id.comment_add_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album_tv).performClick();
		Intent album = shadowOf(assess).getNextStartedActivityForResult().intent;
		// A bare media URI with nothing behind it is expected to give the cant_find_pictures toast
		// rather than a picture.
		shadowOf(assess).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
		assertEquals(assess.getString(R.string.cant_find_pictures), ShadowToast.getTextOfLatestToast());
		assess.findViewById(R.id.comment_add_iv).performClick();
		pickPicture(assess);
		// Pointing SERVER_URL at port 1 makes the upload fail to connect, which must show
		// upload_fail. The served URL is restored before the retry.
		NetWorkManager.SERVER_URL = "http://127.0.0.1:1/";
		assess.findViewById(R.id.publish_comment_btn).performClick();
		waitFor(() -> assess.getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast()));
		NetWorkManager.SERVER_URL = server.url();
		assess.findViewById(R.id.publish_comment_btn).performClick();
		waitFor(() -> server.table("appraises").size() == 1);
		// The stored review holds the uploaded image's server URL under files/, the typed text,
		// and level 3 for the comment3 button.
		assertTrue(server.table("appraises").get(0).get("imgs").getAsString().contains(server.url() + "files/"));
		assertEquals("Good rice", server.table("appraises").get(0).get("content").getAsString());
		assertEquals("3", server.table("appraises").get(0).get("level").getAsString());
		// Advances the main looper one second, so work the screen scheduled after publishing runs
		// before the test ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
