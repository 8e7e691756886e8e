/*
 * A feedback screen with one text box, where submit takes a View so it can act as a click handler.
 * Empty content shows a warning toast; otherwise a success toast appears and the screen closes,
 * and this code passes the content nowhere.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.utils.ToastUtils;

public class FeedbackActivity extends BaseActivity {
	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitleBar(R.string.feedback);
		etContent = (EditText) findViewById(R.id.content_et);
	}

	public void submit(View v) {
		String content = etContent.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showLong(context, R.string.empty_suggest_content);
		} else {
			ToastUtils.showLong(context, R.string.send_success);
			finish();
		}
	}
}
