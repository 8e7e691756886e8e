/*
 * Drives a verification-code screen that ends in one of two actions, chosen by the "type" intent
 * extra: resetting a payment password or unbinding a bank card. The user requests an SMS code for
 * a phone number that must equal mAck.mobileNo, then submits the number, the code and an identity
 * card number. nextAction runs local checks, then checkVerCode asks the server to compare the
 * code. On success the UPDATEPLAYFO path opens SetPayPwdActivity, and the other path calls
 * delUserBank and then opens BoundBankCardActivity. A 120-second countdown on the request button
 * blocks repeated requests.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.Constant;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindOrUpdataPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are values of the "type" extra; any value other than UPDATEPLAYFO, BINDTYPE included,
	 * takes the bank-card path.
	 */
	public final static int UPDATEPLAYFO = 1;
	public final static int BINDTYPE = 2;
	/**
	 * Countdown length in seconds; times counts down from it once per second and is set back to it
	 * when the countdown ends.
	 */
	private static final int INTERVAL = 120;
	private EditText edtPhoneNum, edtVerCode, edtIdentityCard;
	private Button btnGetVerCode, btnConfrim;
	private int times = INTERVAL;
	private Runnable reSendRunnable;
	int mType = 0;
	String bankcardid = null;
	String idcard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_updatepwd);
		initTitleBar();
		initView();
	}

	private void initView() {
		edtPhoneNum = (EditText) findViewById(R.id.phone_et);
		edtVerCode = (EditText) findViewById(R.id.ver_code_et);
		edtIdentityCard = (EditText) findViewById(R.id.identity_card);
		btnGetVerCode = (Button) findViewById(R.id.get_ver_code_btn);
		btnConfrim = (Button) findViewById(R.id.confirm_btn);
		btnGetVerCode.setOnClickListener(this);
		btnConfrim.setOnClickListener(this);

	}

	private void initTitleBar() {
		Intent intent = getIntent();
		// A missing extra falls back to password reset; bankcardid is read only on the other path,
		// so it stays null for password reset.
		mType = intent.getIntExtra("type", UPDATEPLAYFO);
		// May be null, and then the identity card entry is only checked for emptiness.
		idcard = intent.getStringExtra("idcard");
		if (mType == UPDATEPLAYFO) {
			initTitleBar(R.string.updata_platfo_password);
		} else {
			initTitleBar(R.string.unbind_bank_card);
			bankcardid = intent.getStringExtra("bankcardid");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			nextAction();
			break;

		case R.id.get_ver_code_btn:
			getVerCode(edtPhoneNum.getText().toString());
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure shows its toast and stops; the number must also
	 * equal the account's stored mobile.
	 */
	private void getVerCode(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtils.showShort(context, R.string.entry_phone_num);
		} else if (!ValidationUtils.isMobileNO(phoneNum)) {
			ToastUtils.showLong(context, R.string.entry_correct_phone_num);
		} else if (!phoneNum.equals(mAck.mobileNo)) {
			ToastUtils.showLong(context, R.string.correct_phone_num);
		} else if (!ContextUtil.isNetworkConnected(context)) {
			ToastUtils.showLong(context, R.string.network_connection_is_broken);
		} else {
			// Disabled before the request so a second tap can't send a duplicate; every failure
			// branch re-enables it, and on success it stays disabled until the countdown ends.
			btnGetVerCode.setClickable(false);
			CommonHelper.showProgress(this, R.string.sending);
			NetWorkManager.getInstance().verifyMobile(phoneNum, "1", new NetResult() {

				@Override
				public void onResult(int retMethodId, int reNet, byte[] retData) {
					CommonHelper.closeProgress();
					if (null != retData) {
						try {
							// A missing "retCode" or "message" key throws JSONException and lands
							// in the catch.
							JSONObject obj = new JSONObject(new String(retData));
							String resCode = obj.getString("retCode");
							String msg = obj.getString("message");
							if ("0".equals(resCode)) {
								setReSendBtn();
							} else {
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showShort(context, msg);
								} else {
									ToastUtils.showLong(context, R.string.request_error);
								}
								btnGetVerCode.setClickable(true);
							}
						} catch (JSONException e) {
							ToastUtils.showLong(context, R.string.request_error);
							btnGetVerCode.setClickable(true);
						}
					} else {
						// A null body only re-enables the button, without a toast.
						btnGetVerCode.setClickable(true);
					}
				}
			});

		}
	}

	/**
	 * With INTERVAL 120 the label first reads 120, then 119 after one second; after 120 ticks
	 * times hits 0, the label reverts, the button becomes clickable and times is back at 120.
	 */
	private void setReSendBtn() {
		btnGetVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
		reSendRunnable = new Runnable() {

			@Override
			public void run() {
				--times;
				if (times <= 0) {
					btnGetVerCode.setText(R.string.get_ver_code);
					btnGetVerCode.setClickable(true);
					times = INTERVAL;
				} else {
					btnGetVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
					btnGetVerCode.setClickable(false);
					// Reposts itself, so the chain runs until times reaches 0 or onDestroy removes
					// it.
					btnGetVerCode.postDelayed(this, 1000);
				}
			}
		};
		btnGetVerCode.postDelayed(reSendRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		btnGetVerCode.removeCallbacks(reSendRunnable);
	}

	/**
	 * Stops at the first failure; the identity card entry is compared with the idcard extra
	 * ignoring case, so a lowercase x matches an uppercase X, and it is never sent to the server.
	 */
	private void nextAction() {
		String account = edtPhoneNum.getText().toString();
		String verCode = edtVerCode.getText().toString();
		String userIdCard = edtIdentityCard.getText().toString();
		// 校验格式
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showLong(context, R.string.entry_phone_num);
		} else if (!ValidationUtils.isMobileNO(account)) {
			ToastUtils.showLong(context, R.string.entry_correct_phone_num);
		} else if (TextUtils.isEmpty(verCode)) {
			ToastUtils.showLong(context, R.string.entry_ver_code);
		} else if (TextUtils.isEmpty(userIdCard)) {
			ToastUtils.showLong(context, R.string.entry_idcard);
		} else if (idcard != null && !userIdCard.equalsIgnoreCase(idcard)) {
			ToastUtils.showLong(context, R.string.error_idcard);
		} else {

			checkVerCode(account, verCode);
		}
	}

	/**
	 * commParam and verifyNo are final because the callback passes them on to SetPayPwdActivity.
	 */
	private void checkVerCode(final String commParam, final String verifyNo) {
		CommonHelper.showProgress(this, R.string.vercode_checking);
		NetWorkManager.getInstance().compareVerifyCode(commParam, verifyNo, new NetResult() {

			@Override
			public void onResult(int retMethodId, int reNet, byte[] retData) {
				CommonHelper.closeProgress();
				if (null != retData) {
					try {
						JSONObject obj = new JSONObject(new String(retData));
						String resCode = obj.getString("retCode");
						String msg = obj.getString("message");
						if ("0".equals(resCode)) {
							if (mType == UPDATEPLAYFO) {
								Intent intent = new Intent(context, SetPayPwdActivity.class);
								intent.putExtra("account_text", commParam);
								intent.putExtra("verify_no", verifyNo);
								intent.addFlags(Constant.FLAG_RESET_PWD);
								startActivity(intent);
								// Finishing means Back from the password screen does not return
								// here.
								finish();
							} else {
								delUserBank(bankcardid);
							}
						} else {
							ToastUtils.showLong(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showLong(context, R.string.request_error);
					}
				} else {
					ToastUtils.showLong(context, R.string.request_error);
				}
			}

			// Lives on the anonymous callback so onResult can call it; on retCode "0" it opens
			// BoundBankCardActivity with the same bankcardid and finishes, otherwise it shows the
			// server message or a generic error.
			private void delUserBank(String ids) {
				NetWorkManager.getInstance().delUserBank(ids, new NetResult() {

					@Override
					public void onResult(int retMethodId, int reNet, byte[] retData) {
						CommonHelper.closeProgress();
						if (null != retData) {
							try {
								JSONObject jo = new JSONObject(new String(retData));
								String retCode = jo.getString("retCode");
								String message = jo.getString("message");
								if ("0".equals(retCode)) {
									Intent intent = new Intent(context, BoundBankCardActivity.class);
									intent.putExtra("bankcardid", bankcardid);
									startActivity(intent);
									finish();
								} else {
									ToastUtils.showLong(context, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showLong(context, R.string.request_error);
							}
						} else {
							ToastUtils.showLong(context, R.string.request_error);
						}
					}
				});
			}
		});

	}

}
