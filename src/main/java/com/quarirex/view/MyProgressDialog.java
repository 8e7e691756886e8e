/*
 * Loading dialog with a custom theme. It can only be built through createDialog, which installs
 * the layout that setMessage writes into.
 */
package com.quarirex.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quarirex.fmm.R;

/**
 * 加载中对话框
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyProgressDialog createDialog(Context context) {
		MyProgressDialog dialog = new MyProgressDialog(context, R.style.ImhereProgressDialog);
		// The content view must be set before setMessage, or findViewById finds no text view.
		dialog.setContentView(R.layout.progress_bg);
		return dialog;
	}

	public MyProgressDialog setMessage(CharSequence message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
		// Returning this allows createDialog(c).setMessage(m).show().
		return this;
	}
}
