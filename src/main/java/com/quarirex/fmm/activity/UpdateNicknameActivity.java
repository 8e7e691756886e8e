/*
 * Edits a nickname: the field starts with the "nickname" extra, and saving returns the trimmed
 * text to the caller under the same key with RESULT_OK, then finishes. An empty or all-space entry
 * only shows a toast and keeps the screen open.
 */
package com.quarirex.fmm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;
import com.quarirex.utils.ContextUtil;
import com.quarirex.utils.ToastUtils;
import com.quarirex.view.ClearEditText;

public class UpdateNicknameActivity extends BaseActivity {
	public final static String KEY = "nickname";
	private ClearEditText etNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);
		initTitleBar(R.string.my_nickname);
		etNickname = (ClearEditText) findViewById(R.id.nickname_et);
		String name = getIntent().getStringExtra(KEY);
		etNickname.setText(name);
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first so it does not stay open after the screen closes.
				ContextUtil.hideSoftKeyBroad(context, v);
				String nickname = etNickname.getText().toString().trim();
				if (!TextUtils.isEmpty(nickname)) {
					Intent data = new Intent();
					data.putExtra(KEY, nickname);
					setResult(RESULT_OK, data);
					finish();
				} else {
					ToastUtils.showLong(context, R.string.nickname_not_null);
				}
			}
		});
	}
}
