/*
 * Shows the user's wallet: per-type earned and withdrawable amounts plus overall totals, with
 * links to income, withdrawal, UnbindOrUpdataPwdActivity and bank-card screens. Every onResume
 * sends two independent requests. One fetches the wallet entries that setupView sums into the
 * labels, and the other fetches the user's bank cards kept in mBankList. The card list decides
 * navigation: while it is empty, withdrawal and the card entry both lead to BoundBankCardActivity.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.fmm.entity.UserBankCardBean;
import com.quarirex.fmm.entity.WalletBean;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements OnClickListener {

	private TextView tvTotal, tvWithdraw, tvTotalBalance;

	private TextView tvHbTotal, tvHbWithdraw;
	private TextView tvCjTotal, tvCjWithdraw;
	private TextView tvZjTotal, tvZjWithdraw;

	private Gson gson = new Gson();

	/**
	 * Wallet entries from the last successful reply. The list is cleared before each refill so
	 * setupView sums only the latest data.
	 */
	private List<WalletBean> mList = new ArrayList<WalletBean>();
	/**
	 * Bank cards from the last reply. Only its size and the first card's idcard are read here.
	 */
	private List<UserBankCardBean> mBankList = new ArrayList<UserBankCardBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initTitleBar(R.string.wallet);
		initView();
	}

	private void initView() {
		tvTotal = (TextView) findViewById(R.id.total_money_tv);
		// Zero placeholders shown until the first wallet reply arrives.
		tvTotal.setText(String.valueOf(0.0));
		tvTotalBalance = (TextView) findViewById(R.id.total_money_balance_tv);
		tvTotalBalance.setText(String.valueOf(0.0));
		tvWithdraw = (TextView) findViewById(R.id.withdraw_money_tv);
		tvWithdraw.setText(String.valueOf(0.0));

		tvHbTotal = (TextView) findViewById(R.id.hb_total_tv);
		tvHbTotal.setText(getString(R.string.price_v, 0.00));

		tvHbWithdraw = (TextView) findViewById(R.id.hb_withdraw_tv);
		tvHbWithdraw.setText(getString(R.string.price_v, 0.00));

		tvCjTotal = (TextView) findViewById(R.id.cj_total_tv);
		tvCjTotal.setText(getString(R.string.price_v, 0.00));

		tvCjWithdraw = (TextView) findViewById(R.id.cj_withdraw_tv);
		tvCjWithdraw.setText(getString(R.string.price_v, 0.00));

		tvZjTotal = (TextView) findViewById(R.id.zj_total_tv);
		tvZjTotal.setText(getString(R.string.price_v, 0.00));

		tvZjWithdraw = (TextView) findViewById(R.id.zj_withdraw_tv);
		tvZjWithdraw.setText(getString(R.string.price_v, 0.00));

		findViewById(R.id.hb_layout).setOnClickListener(this);
		findViewById(R.id.cj_layout).setOnClickListener(this);
		findViewById(R.id.zj_layout).setOnClickListener(this);
		findViewById(R.id.withdraw_layout).setOnClickListener(this);
		findViewById(R.id.updata_playfo).setOnClickListener(this);
		findViewById(R.id.my_bank_card).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here refreshes the amounts and cards whenever the user comes back from a
		// withdrawal or card screen.
		initData();
	}

	private void initData() {
		CommonHelper.showProgress(this, R.string.isLoading);
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
		NetWorkManager.getInstance().queryWallet(params, new NetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				// Only this callback closes the progress dialog; the card request runs without
				// one.
				CommonHelper.closeProgress();
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");
						if ("0".equals(retCode)) {
							List<WalletBean> tempList = gson.fromJson(jo.optString("data"), new TypeToken<List<WalletBean>>() {
							}.getType());
							mList.clear();
							if (tempList != null && tempList.size() > 0) {
								mList.addAll(tempList);
							}
							// Skips view updates if the reply arrives after the screen has started
							// finishing.
							if (!WalletActivity.this.isFinishing()) {
								setupView();
							}
						} else {
							ToastUtils.showLong(context, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		List<HttpParam> cardParams = new ArrayList<HttpParam>();
		cardParams.add(new HttpParam("userid", String.valueOf(mAck.userId)));
		cardParams.add(new HttpParam("status", "1"));
		cardParams.add(new HttpParam("curPage", "1"));
		cardParams.add(new HttpParam("pageSize", "100"));
		NetWorkManager.getInstance().getUserBankList(cardParams, new NetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						List<UserBankCardBean> tempList = gson.fromJson(jo.optString("data"),
								new TypeToken<List<UserBankCardBean>>() {
								}.getType());
						mBankList.clear();
						if (tempList != null) {
							mBankList.addAll(tempList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Adds every entry into the three totals whatever its type, while only types 1, 4 and 5 write
	 * their own pair of labels. For example, entries with totalprofit 10 and 5, canuse 7 and 5,
	 * and hastaken 3 and 0 give total 15, withdrawable 12 and balance (10-3)+(5-0)=12. Each total
	 * is formatted by getXiaoshu2String.
	 */
	private void setupView() {
		double total = 0.00;
		double withdraw = 0.00;
		double totalbalance = 0.00;
		for (WalletBean item : mList) {
			total += item.totalprofit;
			withdraw += item.canuse;
			totalbalance += item.totalprofit - item.hastaken;
			switch (item.wallettype) {
			case 1:
				tvHbTotal.setText(getString(R.string.price_v, item.totalprofit));
				tvHbWithdraw.setText(getString(R.string.price_v, item.canuse));
				break;
			case 4:
				tvZjTotal.setText(getString(R.string.price_v, item.totalprofit));
				tvZjWithdraw.setText(getString(R.string.price_v, item.canuse));
				break;
			case 5:
				tvCjTotal.setText(getString(R.string.price_v, item.totalprofit));
				tvCjWithdraw.setText(getString(R.string.price_v, item.canuse));
				break;
			}

		}

		tvTotal.setText(ContextUtil.getXiaoshu2String(total));
		tvTotalBalance.setText(ContextUtil.getXiaoshu2String(totalbalance));
		tvWithdraw.setText(ContextUtil.getXiaoshu2String(withdraw));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hb_layout:
		case R.id.zj_layout:
			startActivity(new Intent(context, WalletIncomeActivity.class));
			break;
		case R.id.cj_layout:
			startActivity(new Intent(context, TradeIncomeActivity.class));
			break;
		case R.id.withdraw_layout:
			if (mBankList.size() > 0) {
				Intent intent = new Intent(context, WithdrawActivity.class);
				// Passes the withdrawable total as its displayed text, so the next screen receives
				// the formatted string rather than a number.
				intent.putExtra("withdraw", tvWithdraw.getText().toString());
				startActivity(intent);
			} else {
				startActivity(new Intent(context, BoundBankCardActivity.class));
			}

			break;
		case R.id.updata_playfo:
			Intent pwdIntent = new Intent(context, UnbindOrUpdataPwdActivity.class);
			pwdIntent.putExtra("type", UnbindOrUpdataPwdActivity.UPDATEPLAYFO);
			if (mBankList.size() > 0) {
				// The first card's idcard is sent only when a card is known; otherwise the extra
				// is absent.
				pwdIntent.putExtra("idcard", mBankList.get(0).idcard);
			}
			startActivity(pwdIntent);
			break;
		case R.id.my_bank_card:
			if (mBankList.size() > 0) {
				startActivity(new Intent(context, MyBankCardActivity.class));
			} else {
				startActivity(new Intent(context, BoundBankCardActivity.class));
			}
			break;
		}
	}
}
