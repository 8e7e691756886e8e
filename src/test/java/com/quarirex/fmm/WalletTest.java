/*
 * Drives the wallet screens under Robolectric against a served store with one user who has no pay
 * password, two wallets and two banks. A bank card is added where a test needs one. The tests
 * cover setting the pay password, the wallet totals and where each entry leads, withdrawing within
 * the usable amount, binding and listing a card, and a bank list whose request gets no answer.
 * Screens are mostly opened with explicit intents, and navigation is checked by reading the next
 * started intent from the activity's shadow.
 */
package com.quarirex.fmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quarirex.fmm.activity.BankListActivity;
import com.quarirex.fmm.activity.BoundBankCardActivity;
import com.quarirex.fmm.activity.MyBankCardActivity;
import com.quarirex.fmm.activity.SetPayPwdActivity;
import com.quarirex.fmm.activity.TradeIncomeActivity;
import com.quarirex.fmm.activity.UnbindOrUpdataPwdActivity;
import com.quarirex.fmm.activity.WalletActivity;
import com.quarirex.fmm.activity.WalletIncomeActivity;
import com.quarirex.fmm.activity.WithdrawActivity;
import com.quarirex.fmm.entity.UserBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTestBase {
	/**
	 * The wallet totals derive from these values. totalprofit 500 + 200 = 700, and subtracting
	 * hastaken 100 gives 600. canuse 300 + 50 gives the 350 that can be withdrawn.
	 */
	private static final String DATA = "{'users':[{'userId':2,'sn':'sn2','mobileNo':'13800000002','password':'123456','nickName':'Bo',"
			+ "'userType':2,'hasPayPwd':0}],'wallets':[{'userid':'2','wallettype':1,'totalprofit':500,'canuse':300,'hastaken':100},"
			+ "{'userid':'2','wallettype':2,'totalprofit':200,'canuse':50,'hastaken':0}],"
			+ "'banks':[{'id':'1','name':'City Bank','status':'2'},{'id':'2','name':'Old Bank','status':'1'}]}";
	/**
	 * Spliced in by replacing ']}', which occurs only at the end of DATA, so the card list becomes
	 * another top-level key.
	 */
	private static final String CARD = ",'bankCards':[{'id':'9','userid':'2','bankname':'City Bank','cardno':'6222001234','idcard':'110101199001011234','status':'1'}]";

	private <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
	}

	/**
	 * Returns the class name of the next activity the given one started. Each call takes that
	 * intent off the shadow's queue.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Fills the six boxes one digit each from the first six characters of digits, so a shorter
	 * string throws, then presses next.
	 */
	private static void enterPayPassword(SetPayPwdActivity activity, String digits) {
		int[] boxes = { R.id.pay_pwd1_et, R.id.pay_pwd2_et, R.id.pay_pwd3_et, R.id.pay_pwd4_et, R.id.pay_pwd5_et, R.id.pay_pwd6_et };
		for (int i = 0; i < 6; i++) {
			((EditText) activity.findViewById(boxes[i])).setText(digits.substring(i, i + 1));
		}
		activity.findViewById(R.id.next_step_btn).performClick();
	}

	@Test
	public void payPasswordIsEnteredTwiceThenSavedAndTheWalletOpens() throws Exception {
		startServer(DATA);
		login("13800000002", "123456");
		SetPayPwdActivity set = open(SetPayPwdActivity.class);
		// Next is disabled before any digit is entered.
		assertFalse(set.findViewById(R.id.next_step_btn).isEnabled());
		enterPayPassword(set, "123456");
		assertEquals(set.getString(R.string.entry_pay_pwd_again), text(set, R.id.pay_pwd_hint_tv));
		enterPayPassword(set, "654321");
		assertEquals(set.getString(R.string.pay_pwd_discord), ShadowToast.getTextOfLatestToast());
		// A mismatched second entry toasts pay_pwd_discord and saves nothing, so the screen is
		// reopened to start over.
		assertFalse(UserBean.getInstance().hasPayPwd);
		set = open(SetPayPwdActivity.class);
		enterPayPassword(set, "123456");
		enterPayPassword(set, "123456");
		waitFor(() -> UserBean.getInstance().hasPayPwd);
		// The matching pair is stored on the server as walletpwd and flips the user's hasPayPwd.
		// The screen then finishes and opens the wallet.
		assertEquals("123456", server.table("users").get(0).get("walletpwd").getAsString());
		waitFor(set::isFinishing);
		assertEquals(WalletActivity.class.getName(), next(set));
	}

	@Test
	public void walletShowsItsTotalsAndLeadsToItsScreens() throws Exception {
		startServer(DATA.replace("]}", "]" + CARD + "}"));
		login("13800000002", "123456");
		WalletActivity wallet = open(WalletActivity.class);
		// The first total is awaited because the figures arrive after the screen opens. The other
		// two are read directly once it shows.
		waitFor(() -> "700.00".equals(text(wallet, R.id.total_money_tv)));
		assertEquals("600.00", text(wallet, R.id.total_money_balance_tv));
		assertEquals("350.00", text(wallet, R.id.withdraw_money_tv));
		wallet.findViewById(R.id.cj_layout).performClick();
		assertEquals(TradeIncomeActivity.class.getName(), next(wallet));
		// The click is repeated inside the condition until it opens MyBankCardActivity, instead of
		// being expected to do so at once.
		waitFor(() -> {
			wallet.findViewById(R.id.my_bank_card).performClick();
			return MyBankCardActivity.class.getName().equals(next(wallet));
		});
		wallet.findViewById(R.id.updata_playfo).performClick();
		Intent payPassword = shadowOf(wallet).getNextStartedActivity();
		assertEquals(UnbindOrUpdataPwdActivity.class.getName(), payPassword.getComponent().getClassName());
		assertEquals("110101199001011234", payPassword.getStringExtra("idcard"));
		wallet.findViewById(R.id.withdraw_layout).performClick();
		Intent withdraw = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
		// Withdraw receives the usable 350.00 as a string extra.
		assertEquals("350.00", withdraw.getStringExtra("withdraw"));

		wallet.findViewById(R.id.zj_layout).performClick();
		assertEquals(WalletIncomeActivity.class.getName(), next(wallet));
		wallet.findViewById(R.id.hb_layout).performClick();
		Intent incomes = shadowOf(wallet).getNextStartedActivity();
		WalletIncomeActivity income = Robolectric.buildActivity(WalletIncomeActivity.class, incomes).setup().get();
		// The served data has no income records, so the total reads 0 and the list is empty.
		assertEquals(income.getString(R.string.price_v, 0), text(income, R.id.total_tv));
		assertEquals(0, ((ListView) income.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void withdrawRefusesEmptyAndTooMuchAndRecordsTheRest() throws Exception {
		startServer(DATA.replace("]}", "]" + CARD + "}"));
		login("13800000002", "123456");
		WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class,
				new Intent(app(), WithdrawActivity.class).putExtra("withdraw", "350.00")).setup().get();
		waitFor(() -> "City Bank".equals(text(withdraw, R.id.account_tv)));
		withdraw.findViewById(R.id.submit_btn).performClick();
		// An empty amount toasts the less-than message, and 400 exceeds 350.00 and toasts the
		// greater-than one. 320 succeeds and is recorded against card 9.
		assertEquals(withdraw.getString(R.string.apply_money_less_than_withdraw), ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.money_et)).setText("400");
		withdraw.findViewById(R.id.submit_btn).performClick();
		assertEquals(withdraw.getString(R.string.apply_money_greater_than_withdraw), ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.money_et)).setText("320");
		withdraw.findViewById(R.id.submit_btn).performClick();
		waitFor(() -> withdraw.findViewById(R.id.withdraw_succ_ll).getVisibility() == View.VISIBLE);
		assertEquals("9", server.table("withdrawals").get(0).get("bankcardid").getAsString());

		WalletActivity wallet = open(WalletActivity.class);
		// The wallet then offers 350 − 320 = 30.00.
		waitFor(() -> "30.00".equals(text(wallet, R.id.withdraw_money_tv)));
	}

	@Test
	public void aBoundCardShowsInMyCards() throws Exception {
		startServer(DATA);
		login("13800000002", "123456");
		BoundBankCardActivity bind = open(BoundBankCardActivity.class);
		// Confirming before a bank is chosen only toasts the hint.
		bind.findViewById(R.id.confirm_btn).performClick();
		assertEquals(bind.getString(R.string.bank_choose_hint), ShadowToast.getTextOfLatestToast());
		bind.findViewById(R.id.bank_rl).performClick();
		Intent choose = shadowOf(bind).getNextStartedActivityForResult().intent;
		BankListActivity banks = Robolectric.buildActivity(BankListActivity.class, choose).setup().get();
		ListView list = (ListView) banks.findViewById(R.id.listview);
		// Only City Bank, with status '2', is expected in the list, so item 0 is the bank chosen.
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The bank list's result intent is passed back by hand because the two activities were
		// built separately.
		shadowOf(bind).receiveResult(choose, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
		assertEquals("City Bank", text(bind, R.id.bank_tv));
		((EditText) bind.findViewById(R.id.branch_et)).setText("Shekou");
		((EditText) bind.findViewById(R.id.cardNum_et)).setText("6222009876");
		((EditText) bind.findViewById(R.id.account_et)).setText("Bo Li");
		((EditText) bind.findViewById(R.id.idcard_et)).setText("110101199001011234");
		bind.findViewById(R.id.confirm_btn).performClick();
		waitFor(bind::isFinishing);

		MyBankCardActivity cards = open(MyBankCardActivity.class);
		ListView cardList = (ListView) cards.findViewById(R.id.bank_list);
		waitFor(() -> cardList.getAdapter() != null && cardList.getAdapter().getCount() == 1);
		View card = cardList.getAdapter().getView(0, null, cardList);
		assertTrue(text(card, R.id.tail_number).contains("9876"));
		// The card row shows the last digits of the typed number and the name "Bo", not the "Bo
		// Li" typed as the account.
		assertEquals("Bo", text(card, R.id.user_name));
		cards.findViewById(R.id.unbind_btn).performClick();
		Intent unbind = shadowOf(cards).getNextStartedActivity();
		// Unbinding passes type 2, the stored card's id and its idcard.
		assertEquals(2, unbind.getIntExtra("type", 0));
		assertEquals(server.table("bankCards").get(0).get("id").getAsString(), unbind.getStringExtra("bankcardid"));
		assertEquals("110101199001011234", unbind.getStringExtra("idcard"));
	}

	@Test
	public void theBankListStaysOpenWhenItsRequestGetsNoReply() throws Exception {
		// The server is stopped right after starting, so the list request gets no reply. The sleep
		// and idle give the failure time to reach the main thread, and the screen must stay open
		// with an empty list.
		startServer(DATA).stop();
		BankListActivity banks = open(BankListActivity.class);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(banks.isFinishing());
		assertEquals(0, ((ListView) banks.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
