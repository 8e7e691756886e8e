/*
 * Login screen. It prefills the account, the password and the auto-login flag from stored
 * preferences. login validates the input, checks connectivity and sends the request through
 * NetWorkManager. The result comes back as a broadcast, not a return value. LoginReceiver forwards
 * that broadcast to mHandler only when this screen started the request. On success mHandler saves
 * the encrypted credentials and closes the screen; on failure it shows a message. A local
 * password-reset broadcast refills the fields and logs in again. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.quarirex.fmm.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarirex.fmm.R;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.CommonHelper;
import com.quarirex.utils.ConfigurationData;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.DesUtil;
import com.quarirex.utils.ToastUtils;

/**
 * 
 * @Title LoginActivity.java
 * @Description 登录界面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	// UI
	private EditText edtAccount;
	private EditText edtPwd;
	private ImageView ivAccountClear;
	private ImageView ivPwdClear;
	private Button btnLogin;
	private TextView tvRegister;
	private TextView tvForgetPwd;
	private CheckBox cboxAutoLogin;

	/**
	 * One receiver instance is registered twice: globally for the login result and locally for the
	 * password reset.
	 */
	private LoginReceiver mReceiver;

	private Context context = this;

	/**
	 * 是否是手动登录
	 */
	private boolean mIsInitiativeLoin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The receiver is registered before the views are built.
		initReceiver();
		initView();
	}

	private void initView() {
		edtAccount = (EditText) findViewById(R.id.login_account_et);
		edtPwd = (EditText) findViewById(R.id.login_password_et);
		ivAccountClear = (ImageView) findViewById(R.id.login_account_clear_iv);
		ivPwdClear = (ImageView) findViewById(R.id.login_password_clear_iv);
		btnLogin = (Button) findViewById(R.id.login_btn);
		tvForgetPwd = (TextView) findViewById(R.id.forget_tv);
		tvRegister = (TextView) findViewById(R.id.register_tv);
		cboxAutoLogin = (CheckBox) findViewById(R.id.auto_login_cbox);

		// 标记自动登录状态
		boolean isAuto = ConfigurationData.readSpDataBoolean(
				getApplicationContext(), "if_aouto_login", false);
		// Mirrors the stored auto-login flag, which defaults to false when it was never saved.
		cboxAutoLogin.setChecked(isAuto);
		// 先获取到用户名和密码，进行DES解密
		String account = DesUtil.getDecryptByKey(this, "account");
		// These stored values are the ones mHandler writes after a successful login.
		edtAccount.setText(account);
		String password = DesUtil.getDecryptByKey(this, "password");
		edtPwd.setText(password);

		ivAccountClear.setOnClickListener(this);
		ivPwdClear.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);
		tvRegister.setOnClickListener(this);

		edtAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the field has text; INVISIBLE keeps its
				// layout space, so the field does not shift.
				if (s != null && s.length() > 0) {
					ivAccountClear.setVisibility(View.VISIBLE);
				} else {
					ivAccountClear.setVisibility(View.INVISIBLE);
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

		edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Re-checks on focus changes so prefilled text also shows the icon.
				if (!TextUtils.isEmpty(edtAccount.getText().toString())) {
					ivAccountClear.setVisibility(View.VISIBLE);
				} else {
					ivAccountClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		edtPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() > 0) {
					ivPwdClear.setVisibility(View.VISIBLE);
				} else {
					ivPwdClear.setVisibility(View.INVISIBLE);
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

		edtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!TextUtils.isEmpty(edtPwd.getText().toString())) {
					ivPwdClear.setVisibility(View.VISIBLE);
				} else {
					ivPwdClear.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_account_clear_iv:
			// Clearing the text triggers the watcher, which hides the icon again.
			edtAccount.setText(null);
			break;
		case R.id.login_password_clear_iv:
			edtPwd.setText(null);
			break;
		case R.id.login_btn:
			// The raw field text is sent; the account is trimmed only when it is saved after
			// success.
			login(edtAccount.getText().toString(), edtPwd.getText().toString());
			break;
		case R.id.register_tv:
			startActivity(new Intent(context, RegisterActivity.class));
			break;
		case R.id.forget_tv:
			startActivity(new Intent(context, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * @Title login
	 * @Description 发请求登录
	 * @param account
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void login(String account, String password) {
		// The flag is reset first so a rejected input or an offline device leaves no pending
		// login. It becomes true only just before the request is sent.
		mIsInitiativeLoin = false;
		// Emptiness is checked in order: both fields, then the account, then the password. For
		// example, account "a" with an empty password shows password_is_empty.
		if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
			ToastUtils.showShort(LoginActivity.this,
					R.string.account_pwd_is_empty);
		} else if (TextUtils.isEmpty(account)) {
			ToastUtils.showShort(LoginActivity.this, R.string.account_is_empty);
		} else if (TextUtils.isEmpty(password)) {
			ToastUtils.showShort(LoginActivity.this,
					R.string.password_is_empty);
		} else {
			// When offline, no request is sent and the dialog is shown instead.
			if (!ContextUtil.isNetworkConnected(LoginActivity.this)) {
				showNetConnectionDialog();
			} else {
				mIsInitiativeLoin = true;
				CommonHelper.showProgress(LoginActivity.this,
						R.string.in_the_login);
				// This call only sends the request; its outcome arrives at LoginReceiver.
				NetWorkManager.getInstance().requestLogin(account, password,
						getApplicationContext());
			}
		}
	}

	/**
	 * @Title showNetConnectionDialog
	 * @Description 显示断网dialog
	 */
	private void showNetConnectionDialog() {
		View dialogView = getLayoutInflater().inflate(
				R.layout.dialog_netconect_fail, null);
		Button btn_confirm = (Button) dialogView
				.findViewById(R.id.btn_confirm);
		Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		final AlertDialog alertDialog = new AlertDialog.Builder(
				LoginActivity.this, AlertDialog.THEME_HOLO_LIGHT).setView(
				dialogView).create();
		alertDialog.show();
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm opens the Wi-Fi settings screen through its action string and then
				// closes the dialog.
				Intent wifiSettingsIntent = new Intent(
						"android.settings.WIFI_SETTINGS");
				startActivity(wifiSettingsIntent);
				alertDialog.dismiss();
			}
		});
	}

	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			int userId;
			// A user_id of -1, which is also the default when the extra is missing, marks a
			// failure whose message is in "data".
			if ("com.phone.action.loginSuccess".equals(action)) {
				userId = intent.getIntExtra("user_id", -1);
				// Broadcasts that arrive when this screen has not sent a request are ignored.
				if (mIsInitiativeLoin) {
					Message msg = mHandler.obtainMessage();
					if (-1 != userId) {
						msg.what = LOGIN_SUCCESS;
						Bundle bundle = new Bundle();
						bundle.putString("user_head_icon",
								intent.getStringExtra("user_head_icon"));
						bundle.putString("sn", intent.getStringExtra("sn"));
						bundle.putInt("user_id", userId);
						msg.obj = bundle;
					} else {
						msg.what = LOGIN_FAIL;
						msg.obj = intent.getStringExtra("data");
					}
					// Results are handed to mHandler. Clearing the flag means a repeated broadcast
					// for the same attempt is dropped.
					mHandler.sendMessage(msg);
					mIsInitiativeLoin = false;
				}
			} else if ("FMM_pwd_reset_succ".equals(action)) {
				// Both fields are refilled first, so the saved credentials later come from the
				// reset values.
				String ac = intent.getStringExtra("account_text");
				String pw = intent.getStringExtra("password_text");
				edtAccount.setText(ac);
				edtPwd.setText(pw);
				// The request is made if either value is present; login then reports the missing
				// one.
				if (!TextUtils.isEmpty(ac) || !TextUtils.isEmpty(pw)) {
					login(ac, pw);
				}
			}
		}
	}

	/**
	 * msg.what codes passed from LoginReceiver to mHandler.
	 */
	private static final int LOGIN_FAIL = -1;
	private static final int LOGIN_SUCCESS = 1;

	// 处理登录结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOGIN_SUCCESS:
				CommonHelper.closeProgress();
				// Credentials are read from the fields at the time of the result: the account is
				// trimmed, the password is not.
				String accountStr = edtAccount.getText().toString().trim();
				String passwordStr = edtPwd.getText().toString();

				// Both values are encrypted with DesUtil.DES_KEY before they are stored under the
				// same keys that initView decrypts.
				String account = DesUtil.encrypt(accountStr, DesUtil.DES_KEY);
				String password = DesUtil.encrypt(passwordStr,
						DesUtil.DES_KEY);

				// 保存用户名，进行DES加密
				ConfigurationData.saveSpDataString(getApplicationContext(),
						"account", account);
				// 保存密码，进行DES加密
				ConfigurationData.saveSpDataString(getApplicationContext(),
						"password", password);
				// 标记自动登录状态
				ConfigurationData.saveSpDataBoolean(getApplicationContext(),
						"if_aouto_login", cboxAutoLogin.isChecked());
				ToastUtils.showLong(LoginActivity.this, R.string.login_success);
				// The screen closes only after the credentials and the flag are saved.
				finish();
				break;
			case LOGIN_FAIL:
				CommonHelper.closeProgress();
				// On failure, obj holds the server's message string; an empty one falls back to
				// the generic text.
				String message = (String) msg.obj;
				if (!TextUtils.isEmpty(message)) {
					ToastUtils.showLong(LoginActivity.this, message);
				} else {
					ToastUtils.showLong(LoginActivity.this,
							R.string.login_fail_try_later);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @Title initReceiver
	 * @Description 初始化接收器
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.phone.action.loginSuccess");
		mReceiver = new LoginReceiver();
		// The login result is received as a global broadcast.
		registerReceiver(mReceiver, filter);
		// 密码重置的广播只在应用内收发
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				new IntentFilter("FMM_pwd_reset_succ"));
	}

	protected void onDestroy() {
		// Closing the progress first keeps it from outliving the activity.
		CommonHelper.closeProgress();
		super.onDestroy();
		// 取消广播注册
		unregisterReceiver(mReceiver);
		// Both registrations are undone with the same receiver object.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}
}
