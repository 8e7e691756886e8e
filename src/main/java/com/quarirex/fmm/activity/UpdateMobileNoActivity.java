/*
 * Changes the account's bound mobile number in two steps on one screen, and the visibility of
 * update_mobile_ll tells which step is active. First the user verifies a code sent to the current
 * number mAck.mobileNo (request type 1). On success the current-number panel is hidden, the
 * new-number panel is shown and the countdown is reset. Next a code is requested for the entered
 * new number (type 2) and checked, and updateAccount saves that number on the server, stores it
 * locally and logs out. One shared reSendRunnable drives the 120-second resend countdown.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.DesUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ValidationUtils;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 变更手机号码
 */

public class UpdateMobileNoActivity extends BaseActivity implements View.OnClickListener {
	private final static int INTERVAL = 120;
	private View rlUpdateMobile, rlNewMobile;
	private EditText etMobileNo, etVerCode;
	private Button btnVerCode, btnConfirm;
	private int times = INTERVAL;
	/**
	 * A single instance for the activity's lifetime, so removeCallbacks with it cancels any
	 * pending tick, both at the step switch and in onDestroy; each tick decrements times, and at 0
	 * it restores the button and resets times to INTERVAL.
	 */
	Runnable reSendRunnable = new Runnable() {

		@Override
		public void run() {
			--times;
			if (times <= 0) {
				btnVerCode.setText(R.string.get_ver_code);
				btnVerCode.setClickable(true);
				times = INTERVAL;
			} else {
				btnVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
				btnVerCode.setClickable(false);
				btnVerCode.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_mobile);
		initTitleBar(R.string.update_bind_mobile_no);
		String mobile = mAck.mobileNo;
		TextView tvMobile = (TextView) findViewById(R.id.mobile_tv);
		// Masks characters 4 to 7, so "12345678901" shows as "123****8901"; numbers of 7 or fewer
		// characters leave the layout's text as it is.
		if (!TextUtils.isEmpty(mobile) && mobile.length() > 7) {
			tvMobile.setText(new StringBuilder(mobile.substring(0, 3)).append("****")
					.append(mobile.substring(7, mobile.length())).toString());
		}
		rlUpdateMobile = findViewById(R.id.update_mobile_ll);
		rlNewMobile = findViewById(R.id.new_mobile_ll);
		etMobileNo = (EditText) findViewById(R.id.mobile_et);
		etVerCode = (EditText) findViewById(R.id.vercode_et);
		btnVerCode = (Button) findViewById(R.id.vercode_btn);
		btnVerCode.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.confirm_btn);
		btnConfirm.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		btnVerCode.removeCallbacks(reSendRunnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vercode_btn:
			// Step 1 always uses the stored current number and ignores the input field.
			if (rlUpdateMobile.getVisibility() == View.VISIBLE) {
				getVerCode(mAck.mobileNo, 1);
			} else {
				getVerCode(etMobileNo.getText().toString(), 2);
			}
			break;
		case R.id.confirm_btn:
			if (rlUpdateMobile.getVisibility() == View.VISIBLE) {
				checkVerCode(mAck.mobileNo, etVerCode.getText().toString());
			} else {
				checkVerCode(etMobileNo.getText().toString(), etVerCode.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Proceeds only if both the number and the network checks pass, each showing its own toast on
	 * failure; the button is disabled before sending, failure branches re-enable it, and success
	 * keeps it disabled until the countdown ends.
	 */
	private void getVerCode(String phoneNum, int type) {
		if (checkMobileNo(phoneNum) && checkNetWork()) {
			btnVerCode.setClickable(false);
			CommonHelper.showProgress(this, R.string.sending);
			NetWorkManager.getInstance().verifyMobile(phoneNum, String.valueOf(type), new NetResult() {

				@Override
				public void onResult(int retMethodId, int reNet, byte[] retData) {
					CommonHelper.closeProgress();
					if (null != retData) {
						try {
							JSONObject obj = new JSONObject(new String(retData));
							String resCode = obj.getString("retCode");
							String msg = obj.getString("message");
							if ("0".equals(resCode)) {
								// Shows the full count first, and the runnable's first tick
								// follows one second later.
								btnVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
								btnVerCode.postDelayed(reSendRunnable, 1000);
							} else {
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showLong(context, msg);
								} else {
									ToastUtils.showLong(context, R.string.request_error);
								}
								btnVerCode.setClickable(true);
							}
						} catch (JSONException e) {
							ToastUtils.showLong(context, R.string.request_error);
							btnVerCode.setClickable(true);
						}
					} else {
						btnVerCode.setClickable(true);
					}
				}
			});
		}
	}

	private boolean checkMobileNo(String mobileNo) {
		boolean result = false;
		if (TextUtils.isEmpty(mobileNo)) {
			// Empty input shows the input field's hint text as the message.
			ToastUtils.showLong(context, etMobileNo.getHint().toString());
		} else if (!ValidationUtils.isMobileNO(mobileNo)) {
			ToastUtils.showLong(context, R.string.entry_correct_phone_num);
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkNetWork() {
		boolean result = true;
		if (!ContextUtil.isNetworkConnected(context)) {
			ToastUtils.showLong(context, R.string.network_connection_is_broken);
			result = false;
		}
		return result;
	}

	/**
	 * In step 1 commParam is mAck.mobileNo, so these checks apply to the stored number; the first
	 * failure shows a toast and no request is sent.
	 */
	private void checkVerCode(final String commParam, String verCode) {
		if (TextUtils.isEmpty(commParam)) {
			ToastUtils.showLong(context, R.string.entry_phone_num);
		} else if (!ValidationUtils.isMobileNO(commParam)) {
			ToastUtils.showLong(context, R.string.entry_correct_phone_num);
		} else if (TextUtils.isEmpty(verCode)) {
			ToastUtils.showLong(context, R.string.entry_ver_code);
		} else {
			CommonHelper.showProgress(this, R.string.vercode_checking);
			NetWorkManager.getInstance().compareVerifyCode(commParam, verCode, new NetResult() {

				@Override
				public void onResult(int retMethodId, int reNet, byte[] retData) {
					CommonHelper.closeProgress();
					if (null != retData) {
						try {
							JSONObject obj = new JSONObject(new String(retData));
							String resCode = obj.getString("retCode");
							String msg = obj.getString("message");
							if ("0".equals(resCode)) {
								// On step 1 success the countdown is cancelled and the button
								// restored at once, so the new number can get a code immediately;
								// the panels are then swapped and the used code cleared.
								if (rlUpdateMobile.getVisibility() == View.VISIBLE) {
									btnVerCode.removeCallbacks(reSendRunnable);
									btnVerCode.setText(R.string.get_ver_code);
									btnVerCode.setClickable(true);
									times = INTERVAL;
									rlUpdateMobile.setVisibility(View.GONE);
									rlNewMobile.setVisibility(View.VISIBLE);
									btnConfirm.setText(R.string.confirm);
									etVerCode.setText("");
								} else {
									// On step 2 success the verified new number is saved.
									updateAccount(commParam);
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
			});
		}
	}

	/**
	 * Sends the new phone number with the user id. On retCode "0" it stores the number, encrypted
	 * with DesUtil, under "account" in preferences, then logs out. No progress dialog is shown for
	 * this request.
	 */
	private void updateAccount(final String account) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		params.add(new HttpParam("phoneNo", account));
		params.add(new HttpParam("id", String.valueOf(mAck.userId)));
		NetWorkManager.getInstance().updUserInfo(params, new NetResult() {

			@Override
			public void onResult(int retMethodId, int reNet, byte[] retData) {
				if (null != retData) {
					try {
						JSONObject obj = new JSONObject(new String(retData));
						String resCode = obj.getString("retCode");
						String msg = obj.getString("message");
						if ("0".equals(resCode)) {
							String accountStr = DesUtil.encrypt(account, DesUtil.DES_KEY);
							ConfigurationData.saveSpDataString(context, "account", accountStr);
							// 重新登录
							logout();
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
		});
	}

}
