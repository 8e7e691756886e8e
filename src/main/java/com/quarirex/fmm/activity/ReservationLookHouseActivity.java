/*
 * Books a house viewing for the listing whose id arrives in the "id" intent extra. The form is
 * prefilled from mAck's nickName and mobileNo. The user requests an SMS code, then submits name,
 * mobile, code, mAck's userId and the listing id. The reservation button switches role through the
 * success flag: before a successful booking it sends the reservation, and afterwards it shares the
 * app link. Code requests use a countdown Runnable that reposts itself every second on the request
 * button, counting times down from INTERVAL, and onDestroy cancels it.
 */
package com.quarirex.fmm.activity;

import android.graphics.Color;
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
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.utils.ValidationUtils;
import com.phone.datacenter.aidl.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约看房
 *
 */
public class ReservationLookHouseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Seconds the user must wait before asking for another code, one tick per second.
	 */
	private static final int INTERVAL = 120;

	private Button btnGetVercode;
	private EditText etNickName;
	private EditText etMobileNo;
	private EditText etVerCode;
	private Button button;
	private View reserLayout;
	private View reserSuccLayout;
	private Button btnRight;

	//记录重新发送验证码等待时间
	private int times = INTERVAL;
	/**
	 * Listing id sent as the baseid parameter; it is null when the launching intent carries no
	 * "id" extra.
	 */
	private String id;
	/**
	 * Becomes true only after the server accepts the reservation, and never resets while the page
	 * is open.
	 */
	private boolean success = false;
	private Runnable reSendRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_look_house);
		initTitleBar(R.string.reservation_look_house);
		id = getIntent().getStringExtra("id");

		// Clicking this right-hand button closes the page; the success handler makes it visible.
		btnRight = (Button) findViewById(R.id.right_btn);
		btnRight.setText(R.string.finish);
		btnRight.setTextColor(Color.WHITE);
		btnRight.setOnClickListener(this);

		reserLayout = findViewById(R.id.reservation_layout);
		reserSuccLayout = findViewById(R.id.reservation_succ_layout);

		etNickName = (EditText) findViewById(R.id.nickname_et);
		etMobileNo = (EditText) findViewById(R.id.mobile_et);
		etVerCode = (EditText) findViewById(R.id.vercode_et);
		btnGetVercode = (Button) findViewById(R.id.get_vercode_btn);
		btnGetVercode.setOnClickListener(this);

		button = (Button) findViewById(R.id.reservation_btn);
		button.setOnClickListener(this);

		etNickName.setText(mAck.nickName);
		etMobileNo.setText(mAck.mobileNo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			finish();
			break;
		case R.id.get_vercode_btn:
			getVerCode(etMobileNo.getText().toString());
			break;
		case R.id.reservation_btn:
			// After a successful booking the same button shares the website URL instead of booking
			// again.
			if (success) {
				shareApp(getString(R.string.website_url));
			} else {
				reservation();
			}
			break;
		default:
			break;
		}
	}

	private void getVerCode(String phoneNum) {

		// Short-circuit order means connectivity is checked only for a valid number, so at most
		// one message appears.
		if (!checkMobileNo(phoneNum) || !checkNetWork()) {
			return;
		}

		// Blocks repeat taps while the request is in flight; failures re-enable it, and success
		// hands it to the countdown.
		btnGetVercode.setClickable(false);
		CommonHelper.showProgress(this, R.string.sending);
		NetWorkManager.getInstance().getVerifyCode(phoneNum, new NetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if (data != null) {
					try {
						JSONObject obj = new JSONObject(new String(data));
						String resCode = obj.getString("retCode");
						String msg = obj.getString("message");
						if ("0".equals(resCode)) {
							setReSendBtn();
						} else {
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.showLong(context, msg);
							} else {
								ToastUtils.showLong(context, R.string.request_error);
							}
							btnGetVercode.setClickable(true);
						}
					} catch (JSONException e) {
						ToastUtils.showLong(context, R.string.request_error);
						btnGetVercode.setClickable(true);
					}
				} else {
					btnGetVercode.setClickable(true);
				}
			}
		});

	}

	private void setReSendBtn() {
		// Shows the starting count immediately; for example, 120 is shown now, 119 after one
		// second, and at 0 the label resets and the button becomes clickable.
		btnGetVercode.setText(getResources().getString(R.string.resend_validation_request, times));
		reSendRunnable = new Runnable() {

			@Override
			public void run() {
				times--;
				if (times <= 0) {
					btnGetVercode.setText(R.string.get_ver_code);
					btnGetVercode.setClickable(true);
					times = INTERVAL;
					return;
				}
				btnGetVercode.setText(getResources().getString(R.string.resend_validation_request, times));
				btnGetVercode.setClickable(false);
				// Reschedules itself each second until the count reaches zero; onDestroy cancels it
				// if the page closes.
				btnGetVercode.postDelayed(this, 1000);
			}
		};
		btnGetVercode.postDelayed(reSendRunnable, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		btnGetVercode.removeCallbacks(reSendRunnable);
	}

	/**
	 * The nickname is not validated, so an empty name is sent as is; only the mobile number and
	 * code are required.
	 */
	private void reservation() {
		String name = etNickName.getText().toString();
		String mobile = etMobileNo.getText().toString();
		String verCode = etVerCode.getText().toString();

		if (!checkMobileNo(mobile)) {
			return;
		}

		if (TextUtils.isEmpty(verCode)) {
			// The field's hint text is reused as the prompt for the missing value.
			ToastUtils.showLong(context, etVerCode.getHint().toString());
			return;
		}

		List<HttpParam> params = new ArrayList<HttpParam>();
		// The key strings are the request parameter names; status is always sent as "1" from this
		// screen.
		params.add(new HttpParam("userid", String.valueOf(mAck.userId)));
		params.add(new HttpParam("baseid", id));
		params.add(new HttpParam("username", name));
		params.add(new HttpParam("phoneno", mobile));
		params.add(new HttpParam("status", "1"));
		params.add(new HttpParam("veriycode", verCode));

		CommonHelper.showProgress(this, R.string.sending);
		NetWorkManager.getInstance().reservationLookHouse(params, new NetResult() {

			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if (data != null) {
					try {
						JSONObject jo = new JSONObject(new String(data));
						// optString returns an empty string for a missing key instead of throwing,
						// so a reply without retCode takes the else branch. A JSONException comes
						// only from a malformed body and shows nothing.
						String retCode = jo.optString("retCode");
						String message = jo.optString("message");

						if ("0".equals(retCode)) {
							// The form is hidden and the success layout shown, and the button text
							// changes to match its new sharing role.
							success = true;
							button.setText(R.string.share_house_to_friend);
							reserLayout.setVisibility(View.INVISIBLE);
							reserSuccLayout.setVisibility(View.VISIBLE);
							btnRight.setVisibility(View.VISIBLE);
						} else {
							ToastUtils.showLong(context, message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns false after showing one message: the field hint when the number is empty, or a
	 * format error when the number is not a valid mobile number.
	 */
	private boolean checkMobileNo(String mobileNo) {
		boolean valid = true;

		if (TextUtils.isEmpty(mobileNo)) {
			valid = false;
			ToastUtils.showLong(context, etMobileNo.getHint().toString());
		} else if (!ValidationUtils.isMobileNO(mobileNo)) {
			valid = false;
			ToastUtils.showLong(context, R.string.entry_correct_phone_num);
		}

		return valid;
	}

	/**
	 * Returns false and shows a connection-broken message when there is no network; otherwise
	 * returns true silently.
	 */
	private boolean checkNetWork() {
		boolean valid = true;
		if (!ContextUtil.isNetworkConnected(context)) {
			valid = false;
			ToastUtils.showLong(context, R.string.network_connection_is_broken);
		}

		return valid;
	}

}
