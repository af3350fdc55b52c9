/*
 * Drives driverWebView with a VIEW intent and checks through ShadowWebView that it loads that URL
 * with JavaScript on, keeps followed links inside, turns Back into goBack only when there is
 * history, and on pause loads a closing page that resume leaves again.
 */
package com.talvitia.android.driver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	/** The intent N3vMainActivity.launchURL starts (see MainActivityTest). */
	@Test
	public void showsThePageInsideAndGoesBack() {
		String page = "http://localhost/news.html", link = "http://localhost/more.html";
		ActivityController<driverWebView> c = Robolectric.buildActivity(driverWebView.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(page))).setup();
		WebView web = c.get().findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(page, shadow.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// A link followed in the page stays in this WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With an empty history Back causes no goBack.
		c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, shadow.getGoBackInvocations());
		// Two history entries let Back go back once, landing on page.
		shadow.pushEntryToHistory(page);
		shadow.pushEntryToHistory(link);
		assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(page, web.getOriginalUrl());

		// Pause loads HTML data containing "The End."; once that page is in history, resume goes
		// back again and page shows once more.
		c.pause();
		assertTrue(shadow.getLastLoadData().data.contains("The End."));
		shadow.pushEntryToHistory("data:text/html,The End.");
		c.resume();
		assertEquals(2, shadow.getGoBackInvocations());
		assertEquals(page, web.getOriginalUrl());
	}
}
