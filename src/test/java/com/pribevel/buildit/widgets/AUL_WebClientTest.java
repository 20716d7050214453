/*
 * Checks how the web page's client handles links. Before each test the host is built with settings
 * and a single web page, and the client is read from the WebView's shadow. follow plays the
 * WebView's part, asking the client first and reporting the load error a non-http scheme would
 * cause. An http link then stays in the same WebView with nothing started, a tel link asks for
 * confirmation with the number, a mailto link starts a chooser, and a video-scheme link starts a
 * view Intent.
 */
package com.pribevel.buildit.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(StandInRunner.class)
public class AUL_WebClientTest {

	private WebView webView;
	private WebViewClient client;

	@Before
	public void openWebPage() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		// The settings carry a colour array; the page has type "w" and the URL it loads.
		AUL_PluginMgr.getInstance().setInitialConfig("[{\"colrTR\":[255,255,255,100]},{\"st\":\"w\",\"w\":\"http://gctenpincup.pribevel.com/\"}]");
		AUL_ViewHostActivity page = Robolectric.setupActivity(AUL_ViewHostActivity.class);
		webView = find(page.getWindow().getDecorView());
		client = shadowOf(webView).getWebViewClient();
	}

	/**
	 * Depth-first, returning the first WebView in layout order, or null.
	 */
	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What the WebView does with a link: asks the client, then reports the failure of a scheme it cannot load. */
	private void follow(String url) {
		// An http or https link gets no error, since a WebView can load those schemes.
		if (client.shouldOverrideUrlLoading(webView, url) && !url.startsWith("http")) {
			client.onReceivedError(webView, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME", url);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void linksStayInside() {
		follow("http://gctenpincup.pribevel.com/results");
		assertEquals("http://gctenpincup.pribevel.com/results", shadowOf(webView).getLastLoadedUrl());
		// No Intent means the link did not leave the app.
		assertEquals(null, started());
	}

	@Test
	public void appLinksGoToTheirApps() {
		follow("tel:0755550100");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals("0755550100", shadowOf(confirm).getMessage().toString());

		follow("mailto:info@gctenpincup.pribevel.com");
		// The mailto link arrives wrapped in a chooser, so the mail Intent is its EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:info@gctenpincup.pribevel.com", mail.getDataString());

		follow("vnd.youtube:gcFinal2026");
		Intent video = started();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("vnd.youtube:gcFinal2026", video.getDataString());
	}
}
