/*
 * FragmentActivity counterpart of BaseActivity. It registers the same finish-all receiver in
 * onCreate and removes it in onDestroy, so logout closes these pages too, and hideNotification
 * cancels every notification this app has posted.
 */
package com.quarirex.fmm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarirex.utils.Constant;

/**
 * 含Fragment页面的基类
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected String TAG = getClass().getSimpleName();
	protected Context context = this;

	private final BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call both super.onCreate and super.onDestroy to keep registration and
		// removal paired.
		registerReceiver(mFinishReceiver, new IntentFilter(Constant.ACTION_FINISH_ALL_ACTIVITY));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}

	/**
	 * 清除本应用的通知
	 */
	public void hideNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}
}
