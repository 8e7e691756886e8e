/*
 * Collects bank card details and sends them to addOrUpdateUserBank, binding or updating a card for
 * mAck.userId. The bank row opens BankListActivity, and the name and id it returns are kept as the
 * bank label's text and tag. boundBank reads both back, checks each input in order, builds the
 * request and closes the screen when the server answers retCode "0".
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ToastUtils;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 绑定银行卡信息页 */
public class BoundBankCardActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the chosen bank name as its text and the bank id as its view tag; the tag is null
	 * until a bank is picked.
	 */
	private TextView tvBank;
	private EditText etBranch;
	private EditText etCardNum;
	private EditText etAccountName;
	private EditText etIdCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bound_bankcard);
		initTitleBar(R.string.bound_bank_card);

		initView();

	}

	private void initView() {
		tvBank = (TextView) findViewById(R.id.bank_tv);
		etBranch = (EditText) findViewById(R.id.branch_et);
		etCardNum = (EditText) findViewById(R.id.cardNum_et);
		etAccountName = (EditText) findViewById(R.id.account_et);
		etIdCard = (EditText) findViewById(R.id.idcard_et);
		findViewById(R.id.bank_rl).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			boundBank();
			break;
		case R.id.bank_rl:
			// Request code 0 is not checked on return, so any RESULT_OK with data is taken as a
			// bank choice.
			startActivityForResult(new Intent(context, BankListActivity.class),
					0);
			break;
		}
	}

	/**
	 * 绑定银行卡
	 */
	private void boundBank() {
		String bankname = tvBank.getText().toString();
		// The tag holds the id from BankListActivity, which is "-1" for a typed bank name.
		String bankId = (String) tvBank.getTag();
		// Inputs are checked from top to bottom, and the first empty one stops with its own hint,
		// so only one message shows at a time.
		if(TextUtils.isEmpty(bankname)) {
			ToastUtils.showLong(context, R.string.bank_choose_hint);
			return;
		}
		String branchname = etBranch.getText().toString();
		if(TextUtils.isEmpty(branchname)) {
			ToastUtils.showLong(context, R.string.branch_enter_hint);
			return;
		}
		String cardno = etCardNum.getText().toString();
		if(TextUtils.isEmpty(cardno)) {
			ToastUtils.showLong(context, R.string.cardno_enter_hint);
			return;
		}
		
		String cardholder = etAccountName.getText().toString();
		if(TextUtils.isEmpty(cardholder)) {
			ToastUtils.showLong(context, R.string.cardholder_enter_hint);
			return;
		}
		String idcard = etIdCard.getText().toString();
		if(TextUtils.isEmpty(idcard)) {
			ToastUtils.showLong(context, R.string.iccard_enter_hint);
			return;
		}
		List<HttpParam> params = new ArrayList<HttpParam>();
		String bankcardid = getIntent().getStringExtra("bankcardid");
		// Every bankcardid but "-1" is sent as "id"; when the caller gave none, that is "null".
		if(!"-1".equals(bankcardid)) {
			params.add(new HttpParam("id", String.valueOf(bankcardid)));
		}
		params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
		// A typed bank ("-1") sends only bankname with no bankid, while a picked bank sends both.
		if(!"-1".equals(bankId)) {
			params.add(new HttpParam("bankid", bankId));
		}
		params.add(new HttpParam("bankname", bankname));
		params.add(new HttpParam("cardno", cardno));
		params.add(new HttpParam("branchname", branchname));
		params.add(new HttpParam("idcard", idcard));
		params.add(new HttpParam("cardholder", cardholder));
		// A null reply shows nothing and leaves the form filled in; a parse error shows the
		// bind-failure toast.
		NetWorkManager.getInstance().addOrUpdateUserBank(params,
				new NetResult() {
					@Override
					public void onResult(int callingId, int reNet, byte[] data) {
						CommonHelper.closeProgress();
						if (data != null) {
							try {
								JSONObject jo = new JSONObject(new String(data));
								String retCode = jo.optString("retCode");
								String message = jo.optString("message");
								if ("0".equals(retCode)) {
									ToastUtils.showLong(context, R.string.bound_bank_succ);
									// Finishes without setResult, so the caller receives
									// RESULT_CANCELED.
									finish();
								} else {
									ToastUtils.showLong(context, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.showLong(context, R.string.bound_bank_fail);
							}
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A back press from BankListActivity with the other-bank field empty returns no result, so
		// the previous bank choice stays.
		if(resultCode == RESULT_OK) {
			if (data != null) {
				String name = data.getStringExtra("name");
				String id = data.getStringExtra("id");
				tvBank.setText(name);
				tvBank.setTag(id);
			}
		}
	}

}
