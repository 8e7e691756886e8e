/*
 * Collects a six-digit pay password through six single-digit fields, twice, and sends it to the
 * server once both entries match. Typed digits gather in one StringBuilder, which two handlers
 * share: a TextWatcher appends digits and moves focus forward, and a key listener removes digits
 * and moves focus back on delete. The first press of the next button stores the digits and clears
 * the fields. The second press compares the two entries and, if they are equal, calls setPayPwd,
 * which opens WalletActivity on success.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener {
	private String pwd1;
	private String pwd2;
	private Button btnNextStep;
	private EditText[] etPwds;
	/**
	 * Digits typed so far, in field order; its length decides whether the next button acts and
	 * whether it is enabled.
	 */
	private StringBuilder builder;
	private TextView tvPayPwdHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
		initTitleBar(R.string.set_pay_pwd);
		tvPayPwdHint = (TextView) findViewById(R.id.pay_pwd_hint_tv);
		btnNextStep = (Button) findViewById(R.id.next_step_btn);
		btnNextStep.setOnClickListener(this);
		findViewById(R.id.et_v).setOnClickListener(this);
		int length = etIds.length;
		etPwds = new EditText[length];
		for (int i = 0; i < length; i++) {
			etPwds[i] = (EditText) findViewById(etIds[i]);
			etPwds[i].addTextChangedListener(watcher);
			etPwds[i].setOnKeyListener(onKeyListener);
		}
		builder = new StringBuilder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			// With fewer than six digits held, a press does nothing.
			if (builder.length() == etIds.length) {// all nums have entered.
				if (TextUtils.isEmpty(pwd1)) { // first entry
					pwd1 = builder.toString();
					// Empties the builder for the confirm round; the null text set on each field
					// fires the watcher with empty text, which it ignores, so nothing is appended.
					builder.delete(0, builder.length());
					tvPayPwdHint.setText(R.string.entry_pay_pwd_again);
					for (EditText text : etPwds) {
						text.setText(null);
					}
					etPwds[0].requestFocus();
					btnNextStep.setText(R.string.finish);
				} else {// second entry
					pwd2 = builder.toString();
					// On a mismatch the first entry is kept and the second stays in the fields, so
					// the user has to delete and retype it.
					if (!pwd1.equals(pwd2)) {// discord
						ToastUtils.showLong(context, R.string.pay_pwd_discord);
						return;
					}
					setPayPwd(pwd1);
				}
			}
			break;
		case R.id.et_v:
			toggleSoftInput();
			break;
		}
	}

	private void setPayPwd(String pwd) {
		List<HttpParam> params = new ArrayList<HttpParam>();
		// The user id comes from mAck, and the password is sent as the walletpwd parameter.
		params.add(new HttpParam("id", String.valueOf(mAck.userId)));
		params.add(new HttpParam("walletpwd", pwd));
		CommonHelper.showProgress(this, getString(R.string.sending));
		NetWorkManager.getInstance().updUserInfo(params, new NetResult() {
			@Override
			public void onResult(int callingId, int reNet, byte[] data) {
				CommonHelper.closeProgress();
				if (null != data) {
					try {
						JSONObject obj = new JSONObject(new String(data));
						String resultCode = obj.getString("retCode");
						String msg = obj.getString("message");
						if ("0".equals(resultCode)) {
							// The flag is updated even while the activity is finishing; only the
							// toast and navigation are skipped then.
							mAck.hasPayPwd = true;
							if (!isFinishing()) {
								ToastUtils.showLong(context, R.string.send_success);
								startActivity(new Intent(context, WalletActivity.class));
								finish();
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

	private void toggleSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Ids of the pay password digit fields.
	 */
	private int[] etIds = { R.id.pay_pwd1_et, R.id.pay_pwd2_et, R.id.pay_pwd3_et, R.id.pay_pwd4_et, R.id.pay_pwd5_et,
			R.id.pay_pwd6_et };

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text, such as from clearing a field, is ignored. Otherwise the text is
			// appended while fewer than six digits are held, and focus moves from the focused
			// field to the next one, staying put on the last. For example, a digit typed in the
			// third field makes the length 3 and focuses the fourth.
			if (!TextUtils.isEmpty(s.toString())) {
				if (builder.length() < etIds.length) {
					builder.append(s.toString());
					for (int i = 0; i < etPwds.length; i++) {
						if (etPwds[i].isFocused()) {
							if (i != etPwds.length - 1) {
								etPwds[i].clearFocus();
								etPwds[i + 1].requestFocus();
							}
							break;
						}
					}
				}
				if (builder.length() == etPwds.length) {
					btnNextStep.setEnabled(true);
				} else {
					btnNextStep.setEnabled(false);
				}
			}
		}
	};
	/**
	 * Counts delete-key events across all fields; it is reset on every second one.
	 */
	int count = 0;
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// the listener sees each delete key twice (down and up), so act on every second call
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				count++;
				if (count >= 2) {
					count = 0;
					// Finds the focused field and removes its digit only if one was recorded at
					// that position, then moves focus back one field unless it is the first. For
					// example, with five digits held and focus on the empty sixth field, nothing
					// is removed and focus goes to the fifth.
					for (int i = etPwds.length - 1; i >= 0; i--) {
						if (etPwds[i].isFocused()) {
							if (i < builder.length()) {
								builder.deleteCharAt(i);
							}
							if (i != 0) {
								etPwds[i].clearFocus();
								etPwds[i - 1].requestFocus();// 前移
							}
							break;
						}
					}
					if (builder.length() == etPwds.length) {
						btnNextStep.setEnabled(true);
					} else {
						btnNextStep.setEnabled(false);
					}
				}
			}
			// Returning false leaves the key to the field itself, so the field's own text is still
			// deleted.
			return false;
		}
	};
}
