/*
 * Lets a user register with a mobile number. The user requests a verification code, then submits
 * it; when the server accepts the code, the number and code are handed to SetPasswordActivity and
 * this screen closes. Both requests go through the NetWorkManager singleton and answer through
 * NetResult callbacks that parse a JSON body with retCode and message, where retCode "0" means
 * success. After a code is sent, a Runnable that reposts itself turns the request button into a
 * countdown driven by the shared times field, and onDestroy cancels any pending tick.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Countdown length in seconds before another code may be requested; ticks are posted 1000 ms
	 * apart, so 120 ticks take about two minutes.
	 */
	private static final int INTERVAL = 120;

	private Button btnGetVerCode;
	private Button btnRegister;
	private EditText edtPhoneNum;
	private EditText edtVerCode;
	/**
	 * Seconds left in the current countdown; it is decremented once per tick and reset to INTERVAL
	 * at zero, so the next countdown starts full.
	 */
	private int times = INTERVAL;
	/**
	 * Kept as a field so onDestroy can remove the pending tick from the button's queue.
	 */
	private Runnable reSendRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.register_account);
		findViewById(R.id.left_back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		edtPhoneNum = (EditText) findViewById(R.id.phone_et);
		edtVerCode = (EditText) findViewById(R.id.ver_code_et);
		btnGetVerCode = (Button) findViewById(R.id.get_ver_code_btn);
		btnRegister = (Button) findViewById(R.id.register_btn);

		btnGetVerCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles only the code-request and register buttons; the back button gets its own
		// listener in initTitleBar.
		switch (v.getId()) {
		case R.id.get_ver_code_btn:
			getVerCode(edtPhoneNum.getText().toString());
			break;
		case R.id.register_btn:
			nextAction();
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNum
	 *            手机号
	 */
	private void getVerCode(String phoneNum) {
		// Checks run in order (empty, format, connectivity) and only the first failure is shown;
		// no request is sent unless all three pass.
		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtils.showShort(this, R.string.entry_phone_num);
		} else if (!ValidationUtils.isMobileNO(phoneNum)) {
			ToastUtils.showLong(this, R.string.entry_correct_phone_num);
		} else if (!ContextUtil.isNetworkConnected(this)) {
			ToastUtils.showLong(this, R.string.network_connection_is_broken);
		} else {
			// Disabled before sending so repeated taps cannot request several codes; every failure
			// path below re-enables it, while success leaves it disabled for the countdown.
			btnGetVerCode.setClickable(false);
			CommonHelper.showProgress(this, R.string.sending);
			NetWorkManager.getInstance().verifyMobile(phoneNum, "2", new NetResult() {

				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					CommonHelper.closeProgress();
					if (data != null) {
						try {
							JSONObject obj = new JSONObject(new String(data));
							// getString throws JSONException when a key is missing, which lands in
							// the catch and re-enables the button.
							String resCode = obj.getString("retCode");
							String msg = obj.getString("message");
							if ("0".equals(resCode)) {

								setReSendBtn();
							} else {
								if (!TextUtils.isEmpty(msg)) {
									ToastUtils.showShort(RegisterActivity.this, msg);
								} else {
									ToastUtils.showLong(RegisterActivity.this, R.string.request_error);
								}
								btnGetVerCode.setClickable(true);
							}
						} catch (JSONException e) {
							ToastUtils.showLong(RegisterActivity.this, R.string.request_error);
							btnGetVerCode.setClickable(true);
						}
					} else {
						// A null body re-enables the button without showing any message.
						btnGetVerCode.setClickable(true);
					}
				}
			});
		}
	}

	/**
	 * Shows the full count at once; the first tick one second later shows 119, and so on, until
	 * the tick that reaches 0 restores the original label.
	 */
	private void setReSendBtn() {
		btnGetVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
		reSendRunnable = new Runnable() {

			@Override
			public void run() {
				times--;
				if (times <= 0) {
					btnGetVerCode.setText(R.string.get_ver_code);
					btnGetVerCode.setClickable(true);
					times = INTERVAL;
					return;
				}
				btnGetVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
				btnGetVerCode.setClickable(false);
				// Re-posts itself on the button's handler. The chain stops when times reaches zero
				// or when the activity is destroyed.
				btnGetVerCode.postDelayed(this, 1000);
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
	 * Validates the number and code locally before any server check; only the first failing rule
	 * is reported.
	 */
	private void nextAction() {
		String account = edtPhoneNum.getText().toString();
		String verCode = edtVerCode.getText().toString();

		if (TextUtils.isEmpty(account)) {
			ToastUtils.showLong(this, R.string.entry_phone_num);
		} else if (!ValidationUtils.isMobileNO(account)) {
			ToastUtils.showLong(this, R.string.entry_correct_phone_num);
		} else if (TextUtils.isEmpty(verCode)) {
			ToastUtils.showLong(this, R.string.entry_ver_code);
		} else {
			checkVerCode("1", account, verCode);
		}

	}

	/**
	 * 验证验证码
	 * 
	 * @param commParam
	 * @param verifyNo
	 */
	private void checkVerCode(String type, final String commParam, final String verifyNo) {
		CommonHelper.showProgress(this, R.string.vercode_checking);
		NetWorkManager.getInstance().compareVerifyCode(commParam, verifyNo, new NetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if (data != null) {
					try {
						JSONObject obj = new JSONObject(new String(data));
						String resCode = obj.getString("retCode");
						String msg = obj.getString("message");
						if ("0".equals(resCode)) {
							// The entered number and code travel as the extras "account_text" and
							// "verify_no". finish() drops this screen, so Back from the next
							// screen does not return here.
							Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
							intent.putExtra("account_text", commParam);
							intent.putExtra("verify_no", verifyNo);
							startActivity(intent);
							finish();
						} else {
							// On a failed check the server message is shown as is, with no
							// fallback text.
							ToastUtils.showLong(RegisterActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showLong(RegisterActivity.this, R.string.request_error);
					}
				} else {
					ToastUtils.showLong(RegisterActivity.this, R.string.request_error);
				}
			}
		});
	}
}
