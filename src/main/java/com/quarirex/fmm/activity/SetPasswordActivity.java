/*
 * Lets the user choose a password, either to finish registering an account or to reset one,
 * depending on the flags of the launching intent. The intent also supplies the account and a
 * verification number, and checkPwd checks both password fields before any request is sent. A
 * reset sends the new password, broadcasts the account and password within the app, and closes. A
 * registration sends the account, code and password, then starts a login. The login outcome
 * arrives through a registered broadcast receiver, which passes a message to mHandler; success
 * stores encrypted credentials and opens MainActivity, and failure shows a message and closes.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetResult;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.Constant;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.DesUtil;
import com.quarirex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends Activity implements View.OnClickListener {

	private EditText edtPwd1;
	private EditText edtPwd2;
	private ImageView ivDel1;
	private ImageView ivDel2;
	private Button btnConfirm;
	/**
	 * Holds the launching intent's flags, used as the mode: FLAG_RESET_PWD selects reset, and any
	 * other value selects registration.
	 */
	private int flag = -1;
	private String account;
	private String verifyNo;
	private static final int PWD_MIN_LENGTH = 6;
	private static final int PWD_MAX_LENGTH = 16;
	/**
	 * Set only after a successful registration and cleared once a failed login is reported, so
	 * failure broadcasts are shown only for a login started from this screen.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpassword);
		initTitleBar();
		initView();
		Intent intent = getIntent();
		// The mode travels in the intent's flags rather than in an extra, so the caller supplies
		// it through setFlags or addFlags.
		flag = intent.getFlags();
		account = intent.getStringExtra("account_text");
		verifyNo = intent.getStringExtra("verify_no");
		// this flag value marks a password reset rather than a registration
		if (Constant.FLAG_RESET_PWD == flag) {
			btnConfirm.setText(R.string.confirm);
		}
		// The receiver stays registered for the whole life of the activity, so a login started by
		// login() can be answered; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.phone.action.loginSuccess");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		CommonHelper.closeProgress();
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.set_pwd);
		findViewById(R.id.left_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SetPasswordActivity.this.finish();
					}
				});
	}

	private void initView() {
		edtPwd1 = (EditText) findViewById(R.id.pwd1_edt);
		edtPwd2 = (EditText) findViewById(R.id.pwd2_edt);
		ivDel1 = (ImageView) findViewById(R.id.pwd_clear1_iv);
		ivDel2 = (ImageView) findViewById(R.id.pwd_clear2_iv);
		btnConfirm = (Button) findViewById(R.id.confirm_btn);

		edtPwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((null != s && s.length() > 0)) {
					ivDel1.setVisibility(View.VISIBLE);
				} else {
					ivDel1.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		edtPwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ((null != s && s.length() > 0)) {
					ivDel2.setVisibility(View.VISIBLE);
				} else {
					ivDel2.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnConfirm.setOnClickListener(this);
		ivDel1.setOnClickListener(this);
		ivDel2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both fields are read as entered; checkPwd, called inside resetPwd or registe, decides
		// whether any request is sent.
		case R.id.confirm_btn:
			String pwd1 = edtPwd1.getText().toString();
			String pwd2 = edtPwd2.getText().toString();
			if (Constant.FLAG_RESET_PWD == flag) {
				resetPwd(pwd1, pwd2);
			} else {
				registe(pwd1, pwd2);
			}
			break;
		case R.id.pwd_clear1_iv:
			// Setting null empties the field, which fires its watcher and hides this clear icon.
			edtPwd1.setText(null);
			break;
		case R.id.pwd_clear2_iv:
			edtPwd2.setText(null);
			break;
		}
	}

	/**
	 * Registers the account with the verification number and chosen password. retCode "0" starts a
	 * login, any other code shows the server's message, and missing or unparsable data shows a
	 * generic error.
	 */
	private void registe(String pwd1, String pwd2) {
		if (checkPwd(pwd1, pwd2)) {// pwd ok
			NetWorkManager.getInstance().registerUser(account, verifyNo, pwd1,
					new NetResult() {

						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {

							if (null != data) {
								try {
									JSONObject obj = new JSONObject(new String(
											data));
									String resCode = obj
											.getString("retCode");
									if ("0"
											.equals(resCode)) {
										// Marks that a login is now expected, so the receiver will
										// report a failed one.
										isClick = true;
										login(account, pwd1);
									} else {
										String msg = obj
												.getString("message");
										ToastUtils.showLong(
												SetPasswordActivity.this, msg);
									}
								} catch (JSONException e) {
									ToastUtils
											.showShort(
													SetPasswordActivity.this,
													R.string.request_error);
								}
							} else {
								ToastUtils.showShort(SetPasswordActivity.this,
										R.string.request_error);
							}
						}
					});
		}
	}

	/**
	 * Sends the new password for the account. On retCode "0" it announces the change inside the
	 * app and closes; any other code shows a failure toast.
	 */
	private void resetPwd(String pwd1, String pwd2) {
		if (checkPwd(pwd1, pwd2)) {// pwd ok
			NetWorkManager.getInstance().updPassword(account, pwd1,
					new NetResult() {

						@Override
						public void onResult(int callingId, int reNet,
								byte[] data) {
							if (null != data) {
								try {
									JSONObject obj = new JSONObject(new String(
											data));
									String retCode = obj
											.getString("retCode");
									if ("0"
											.equals(retCode)) {
										ToastUtils
												.showLong(
														SetPasswordActivity.this,
														R.string.pwd_set_success);
										// Goes through LocalBroadcastManager, so only receivers
										// registered with it in this process get the account and
										// new password.
										Intent intent = new Intent(
												"FMM_pwd_reset_succ");
										intent.putExtra(
												"account_text",
												account);
										intent.putExtra(
												"password_text",
												pwd1);
										intent.setPackage(SetPasswordActivity.this
												.getPackageName());
										LocalBroadcastManager.getInstance(SetPasswordActivity.this)
												.sendBroadcast(intent);
										SetPasswordActivity.this.finish();
									} else {
										ToastUtils
												.showLong(
														SetPasswordActivity.this,
														R.string.pwd_set_fail);
									}

								} catch (JSONException e) {
									// A parse failure is only logged: no message is shown and the
									// screen stays open.
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * Checks the rules in a fixed order and shows the toast for the first failing rule only: first
	 * field empty, second field empty, either shorter than 6, either longer than 16, then a
	 * mismatch. For example, "abc12" twice fails the minimum length, while "abcdef" with "abcdeg"
	 * passes the length checks but fails equality.
	 */
	private boolean checkPwd(String pwd1, String pwd2) {
		boolean valid = false;

		if (TextUtils.isEmpty(pwd1)) {
			ToastUtils.showLong(SetPasswordActivity.this,
					R.string.password_is_empty);
		} else if (TextUtils.isEmpty(pwd2)) {
			ToastUtils.showLong(SetPasswordActivity.this,
					R.string.hint_password_again);
		} else if (pwd1.length() < PWD_MIN_LENGTH
				|| pwd2.length() < PWD_MIN_LENGTH) {
			ToastUtils.showLong(SetPasswordActivity.this,
					R.string.pwd_length_min);
		} else if (pwd1.length() > PWD_MAX_LENGTH
				|| pwd2.length() > PWD_MAX_LENGTH) {
			ToastUtils.showLong(SetPasswordActivity.this,
					R.string.pwd_length_max);
		} else if (!pwd1.equals(pwd2)) {
			ToastUtils.showLong(SetPasswordActivity.this, R.string.pwd_discord);
		} else {
			valid = true;
		}

		return valid;
	}

	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL = -1;

	/**
	 * Handles the login outcome posted by RegisterReceiver, so views, settings and activity
	 * changes are done from the handler's thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOGIN_SUCCESS:
				CommonHelper.closeProgress();

				String account = SetPasswordActivity.this.account;
				// The password is read again from the first field here, not taken from the value
				// sent at registration.
				String password = edtPwd1.getText().toString();

				// Account and password are encrypted with DesUtil.DES_KEY before being saved in
				// the settings, together with the auto-login switch.
				account = DesUtil.encrypt(account, DesUtil.DES_KEY);
				password = DesUtil.encrypt(password, DesUtil.DES_KEY);

				ConfigurationData.saveSpDataString(getApplicationContext(),
						"account", account);
				ConfigurationData.saveSpDataString(getApplicationContext(),
						"password", password);
				ConfigurationData.saveSpDataBoolean(getApplicationContext(),
						"if_aouto_login", true);
				ToastUtils.showLong(SetPasswordActivity.this,
						R.string.login_success);
				Intent intent = new Intent(SetPasswordActivity.this,
						MainActivity.class);
				startActivity(intent);
				SetPasswordActivity.this.finish();
				break;
			case LOGIN_FAIL:
				CommonHelper.closeProgress();
				String message = (String) msg.obj;
				if (!TextUtils.isEmpty(message)) {
					ToastUtils.showLong(SetPasswordActivity.this, message);
				} else {
					ToastUtils.showLong(SetPasswordActivity.this,
							R.string.login_fail_try_later);
				}
				// After a failed login this screen closes as well, even though registration itself
				// succeeded.
				SetPasswordActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	RegisterReceiver receiver = new RegisterReceiver();

	class RegisterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A user_id of -1, which is also the default when the extra is missing, counts as a
			// failed login.
			int userId = intent.getIntExtra("user_id", -1);
			if ("com.phone.action.loginSuccess".equals(action)) {
				Message msg = mHandler.obtainMessage();
				if (-1 != userId) {// success
					msg.what = LOGIN_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putString("user_head_icon", intent
							.getStringExtra("user_head_icon"));
					bundle.putString("sn",
							intent.getStringExtra("sn"));
					bundle.putInt("user_id", userId);
					msg.obj = bundle;
				} else {// error
					// When no login was started from here, the message is still sent with what
					// left at 0, which the handler's default case ignores.
					if (isClick) {
						msg.what = LOGIN_FAIL;
						msg.obj = intent.getStringExtra("data");
						isClick = false;
					}
				}
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Shows a progress dialog and asks NetWorkManager to log in; nothing is returned here, and the
	 * screen reacts only to the login broadcast. With no network it shows a toast and returns
	 * before the dialog opens.
	 */
	private void login(String account, String password) {
		if (!ContextUtil.isNetworkConnected(this)) {
			ToastUtils.showLong(this, R.string.network_connection_is_broken);
			return;
		}
		CommonHelper.showProgress(this, R.string.in_the_login);
		NetWorkManager.getInstance().requestLogin(account, password,
				getApplicationContext());
	}

}
