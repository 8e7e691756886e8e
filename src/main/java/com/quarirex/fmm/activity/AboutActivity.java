/*
 * Shows the about page, with a title bar whose back button finishes, and the app version name
 * formatted into the version_v string.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.utils.ContextUtil;

/**
 * 关于：显示版本
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitleBar(R.string.about);
		((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.version_v, ContextUtil.getAppVersionName(this)));
	}
}
