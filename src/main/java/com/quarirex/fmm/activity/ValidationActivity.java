/*
 * Drives the verification-code step of a password reset for the phone number passed in the "phone"
 * extra. On creation a 120-second countdown locks the resend button, and when it ends the button
 * can request a new code. A successful request restarts the same countdown. The next-step button
 * sends the typed code for comparison, and on a "0" retCode the screen hands the number to
 * SetPasswordActivity and closes.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.Constant;
import com.quarirex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationActivity extends Activity implements OnClickListener {

	private Button btnGetVerCode;
	private EditText edtVerCode;
	private Button btnNextStep;
	private Runnable reSendRunnable;

	private String mPhoneNum;
	/**
	 * Seconds left before resending is allowed. Each tick of reSendRunnable takes one off, so from
	 * 120 the resend label returns on the 120th one-second tick.
	 */
	private int times = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validation);
		initTitleBar();
		mPhoneNum = getIntent().getStringExtra("phone");
		edtVerCode = (EditText) findViewById(R.id.vercode_et);
		btnGetVerCode = (Button) findViewById(R.id.get_ver_code_btn);
		btnNextStep = (Button) findViewById(R.id.next_step_btn);
		btnGetVerCode.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		initResendButton();
	}

	/**
	 * The button starts unclickable with the full count shown, and the first tick is scheduled one
	 * second later, so the user sees 120 for a full second before it drops to 119.
	 */
	private void initResendButton() {
		btnGetVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
		btnGetVerCode.setClickable(false);

		reSendRunnable = new Runnable() {

			@Override
			public void run() {
				times--;
				// Using <= rather than == also ends the chain if the count ever falls below zero.
				if (times <= 0) {
					btnGetVerCode.setText(R.string.resend);
					btnGetVerCode.setClickable(true);
				} else {
					btnGetVerCode.setText(getResources().getString(R.string.resend_validation_request, times));
					btnGetVerCode.setClickable(false);
					// Reschedules itself; the chain stops when the count reaches 0 or the screen is
					// destroyed, so one tick chain runs as long as the button is locked.
					btnGetVerCode.postDelayed(this, 1000);
				}
			}
		};
		btnGetVerCode.postDelayed(reSendRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the runnable cannot touch the button after the screen is
		// gone.
		btnGetVerCode.removeCallbacks(reSendRunnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			String validationNum = edtVerCode.getText().toString();
			nextStep(validationNum);
			break;
		case R.id.get_ver_code_btn:
			reGetVerifyCode();
			break;

		default:
			break;
		}
	}

	/**
	 * Asks the server to send a new code. This is only reachable once the countdown has ended,
	 * because the button is unclickable while ticks run. On success the count is reset to 120 and
	 * the same runnable is rescheduled, restarting a single chain. A null body, unparsable JSON or
	 * a missing key shows request_error, and any other retCode shows the server's message.
	 */
	private void reGetVerifyCode() {
		NetWorkManager.getInstance().verifyMobile(mPhoneNum, "1", new NetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				if (data != null) {
					try {
						JSONObject obj = new JSONObject(new String(data));
						String resCode = obj.getString("retCode");
						if ("0".equals(resCode)) {
							times = 120;
							btnGetVerCode.setClickable(false);
							btnGetVerCode.postDelayed(reSendRunnable, 1000);
						} else {
							String msg = obj.getString("message");
							ToastUtils.showLong(ValidationActivity.this, msg);
						}
					} catch (JSONException e) {
						ToastUtils.showLong(ValidationActivity.this, R.string.request_error);
					}
				} else {
					ToastUtils.showLong(ValidationActivity.this, R.string.request_error);
				}
			}
		});
	}

	/**
	 * An empty code shows a prompt and sends nothing. Otherwise the phone number and code go to
	 * compareVerifyCode, whose reply is handled like the resend reply except that success moves on
	 * to password setting.
	 */
	private void nextStep(String verifyNo) {
		if (TextUtils.isEmpty(verifyNo)) {
			ToastUtils.showLong(this, R.string.entry_ver_code);
		} else {
			NetWorkManager.getInstance().compareVerifyCode(mPhoneNum, verifyNo, new NetResult() {

				@Override
				public void onResult(int callingId, int reNet, byte[] data) {
					if (data != null) {
						try {
							JSONObject obj = new JSONObject(new String(data));
							String resCode = obj.getString("retCode");
							if ("0".equals(resCode)) {
								// 验证码匹配正确，进入下一步
								Intent intent = new Intent(ValidationActivity.this, SetPasswordActivity.class);
								intent.putExtra("account_text", mPhoneNum);
								// The reset flag tells the password screen this is a reset; the
								// activity also finishes itself below, so Back does not return to
								// this screen.
								intent.addFlags(Constant.FLAG_RESET_PWD);
								startActivity(intent);
								finish();
							} else {
								String msg = obj.getString("message");
								ToastUtils.showLong(ValidationActivity.this, msg);
							}
						} catch (JSONException e) {
							ToastUtils.showLong(ValidationActivity.this, R.string.request_error);
						}
					} else {
						ToastUtils.showLong(ValidationActivity.this, R.string.request_error);
					}
				}
			});
		}
	}

	/**
	 * Sets the title and makes the back button close this screen without sending any request.
	 */
	private void initTitleBar() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.input_ver_code);
		findViewById(R.id.left_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
