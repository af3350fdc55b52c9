/*
 * Shows a web page inside its own activity: onCreate inflates the layout, enables zoom, plugins
 * and JavaScript on the WebView, and loads the URL carried in the launching intent's data. While
 * paused, the view is switched to a short placeholder page, and onResume steps back one history
 * entry to return to the page shown before. The back key walks the page history before falling
 * through to normal activity handling.
 */
package com.talvitia.android.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class driverWebView extends Activity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedState) {
        System.out.println("driverWebView onCreate");
		super.onCreate(savedState);
		setContentView(R.layout.driverwebview);
		webView = (WebView) findViewById(R.id.webview);
    	webView.getSettings().setBuiltInZoomControls(true);             
    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DriverWebViewClient(this));
        Intent intent = getIntent();
        // getDataString returns null when the intent carries no data URI.
        String url = intent.getDataString();
        launchUrl(url);
	}

	@Override
	public void onPause() {
		// Loading this placeholder adds a history entry, which the goBack in onResume steps back
		// over.
		webView.loadData("<html><body>The End.</body></html>", "text/html", "utf-8");
		super.onPause();
		System.out.println("driverWebView onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("driverWebView onResume");
		webView.goBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        System.out.println("driverWebView onDestroy");
	}

	public void launchUrl(String url) {
        System.out.println("driverWebView launchURL() " + url);
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to
		// the default system behavior
		return super.onKeyDown(keyCode, event);
	}
}
