/*
 * Web page viewer with JavaScript enabled that shows the title extra in its title bar.
 */
package com.quarirex.fmm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarirex.fmm.BaseActivity;
import com.quarirex.fmm.R;

/**
 * 网页：显示标题(title)并加载网址(url)，没有网址时显示内容(content)
 */
public class WebViewActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initTitleBar(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.web_layout);
		// With a WebViewClient set, links open inside this WebView rather than in another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			// The content extra is rendered as UTF-8 HTML with no base URL.
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "UTF-8", null);
		}
	}
}
