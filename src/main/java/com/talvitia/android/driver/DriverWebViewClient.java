/*
 * Keeps link navigation inside the hosting WebView by loading each requested URL in that same view
 * and reporting it handled.
 */
package com.talvitia.android.driver;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class DriverWebViewClient extends WebViewClient {
	final driverWebView activity;

	DriverWebViewClient(driverWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
