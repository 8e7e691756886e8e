/*
 * Base class for plain activities. Each page registers a receiver for ACTION_FINISH_ALL_ACTIVITY
 * in onCreate and drops it in onDestroy, so one broadcast, such as the one logout sends, closes
 * every open page built on it. The title-bar helpers bind title_tv and left_back_btn in the
 * current layout, with finish() as the default back action.
 */
package com.quarirex.fmm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarirex.fmm.entity.UserBean;
import com.quarirex.networkmanager.NetWorkManager;
import com.quarirex.utils.Constant;
import com.quarirex.utils.UserTempData;

/**
 * 页面基类：标题栏、当前用户、退出登录和分享
 */
public class BaseActivity extends Activity {
	protected String TAG = getClass().getSimpleName();
	protected Context context = this;
	/**
	 * Read once, when the page is constructed, from the shared UserBean.
	 */
	protected UserBean mAck = UserBean.getInstance();

	private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate so that the receiver is registered before onDestroy
		// unregisters it.
		registerReceiver(mFinishReceiver, new IntentFilter(Constant.ACTION_FINISH_ALL_ACTIVITY));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化顶部标题栏
	 */
	public void initTitleBar(int titleRes) {
		initTitleBar(getString(titleRes));
	}

	public void initTitleBar(String title) {
		initTitleBar(title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initTitleBar(int titleRes, View.OnClickListener backListener) {
		initTitleBar(getString(titleRes), backListener);
	}

	/**
	 * Needs setContentView to have run with a layout holding both ids; otherwise findViewById
	 * returns null.
	 */
	private void initTitleBar(String title, View.OnClickListener backListener) {
		((TextView) findViewById(R.id.title_tv)).setText(title);
		findViewById(R.id.left_back_btn).setOnClickListener(backListener);
	}

	/**
	 * 退出登录，关闭所有页面
	 */
	public void logout() {
		// Stored user data is cleared first; requestLoginOut then reads the user id from UserBean
		// and sends the logout request in the background.
		UserTempData.clearValue(context);
		NetWorkManager.getInstance().requestLoginOut(this);
		// This page's own receiver also gets the broadcast, as do all other pages built on these
		// base classes.
		sendBroadcast(new Intent(Constant.ACTION_FINISH_ALL_ACTIVITY));
		finish();
	}

	/**
	 * 用系统分享发送文字
	 */
	public void shareApp(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}
}
