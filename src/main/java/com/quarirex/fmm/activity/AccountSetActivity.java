/*
 * Shows the account settings page with the user's mobile number masked, plus a row that opens
 * UpdateMobileNoActivity.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;

/** 用户设置页 */
public class AccountSetActivity extends BaseActivity implements View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_set);
		initTitleBar(R.string.edit_user_info);
		findViewById(R.id.update_mobile_rl).setOnClickListener(this);
		
		String mobile = mAck.mobileNo;
		TextView tvMobile = (TextView) findViewById(R.id.mobile_tv);
		if(!TextUtils.isEmpty(mobile)) {
			// A number longer than seven characters keeps its first three and everything from
			// index 7, so 12345678901 becomes 123****8901; a shorter or empty number leaves the
			// view's layout text.
			if(mobile.length() > 7) {
				tvMobile.setText(new StringBuilder(mobile.substring(0,3)).append("****").append(mobile.substring(7,mobile.length())).toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_mobile_rl:
			startActivity(new Intent(context, UpdateMobileNoActivity.class));
			break;
		}
	}

}
