/*
 * Withdrawal page. onCreate parses the available amount from the withdraw extra and shows the raw
 * text, then loadCard fetches the user's bank cards and keeps the first one. On submit, onClick
 * checks the typed amount against zero and against the available amount, and requires a loaded
 * card. It then sends the withdraw request with a progress dialog; retCode 0 reveals the success
 * panel, and any other code shows the server message.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;
import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.UserBankCardBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现：可提现金额由 withdraw 传入，提到绑定的第一张银行卡
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Upper bound for a withdrawal, compared against the typed amount in onClick.
	 */
	private double mCanWithdraw;
	/**
	 * Stays null until the card list arrives with at least one entry; until then, submit shows
	 * cur_withdraw_zero.
	 */
	private UserBankCardBean mCard;
	private EditText etMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initTitleBar(R.string.withdraw);
		mCanWithdraw = ContextUtil.toDouble(getIntent().getStringExtra("withdraw"));
		((TextView) findViewById(R.id.totle_tv)).setText(getIntent().getStringExtra("withdraw"));
		etMoney = (EditText) findViewById(R.id.money_et);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		loadCard();
	}

	private void loadCard() {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
		// Asks for status 1 cards, first page, up to 100 entries.
		params.add(new HttpParam("status", "1"));
		params.add(new HttpParam("curPage", "1"));
		params.add(new HttpParam("pageSize", "100"));
		NetWorkManager.getInstance().getUserBankList(params, new NetResult() {
			@Override
			public void onResult(int reqId, int reNet, byte[] data) {
				// With no data the card stays unset.
				if (data == null) {
					return;
				}
				try {
					// The card array is read from the data field of the JSON reply; a parse
					// failure is printed and leaves the card unset.
					List<UserBankCardBean> list = new Gson().fromJson(new JSONObject(new String(data)).optString("data"),
							new TypeToken<List<UserBankCardBean>>() {
							}.getType());
					if (list != null && !list.isEmpty()) {
						// Only the first card is used.
						mCard = list.get(0);
						((TextView) findViewById(R.id.account_tv)).setText(mCard.bankname);
						((TextView) findViewById(R.id.card_num_tv)).setText(mCard.cardno);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String money = etMoney.getText().toString().trim();
		double amount = ContextUtil.toDouble(money);
		// E.g. empty text, 0 or -5 give the too-small message; 150 against 100 available gives the
		// too-large one; exactly 100 passes.
		if (TextUtils.isEmpty(money) || amount <= 0) {
			ToastUtils.showLong(context, R.string.apply_money_less_than_withdraw);
		} else if (amount > mCanWithdraw) {
			ToastUtils.showLong(context, R.string.apply_money_greater_than_withdraw);
		} else if (mCard == null) {
			ToastUtils.showLong(context, R.string.cur_withdraw_zero);
		} else {
			List<HttpParam> params = new ArrayList<HttpParam>();
			params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
			params.add(new HttpParam("bankcardid", mCard.id));
			// The trimmed text is sent as typed, not the parsed number.
			params.add(new HttpParam("money", money));
			CommonHelper.showProgress(this, R.string.apply_withdraw_ing);
			NetWorkManager.getInstance().withdraw(params, new NetResult() {
				@Override
				public void onResult(int reqId, int reNet, byte[] data) {
					// The dialog is closed before parsing, so it goes away on every outcome.
					CommonHelper.closeProgress();
					try {
						// Null data, or a reply without retCode, throws here, and the catch shows
						// the broken-connection message.
						JSONObject jo = new JSONObject(new String(data));
						if (jo.getInt("retCode") == 0) {
							findViewById(R.id.withdraw_succ_ll).setVisibility(View.VISIBLE);
						} else {
							ToastUtils.showLong(context, jo.optString("message"));
						}
					} catch (Exception e) {
						ToastUtils.showLong(context, R.string.network_connection_is_broken);
					}
				}
			});
		}
	}
}
