/*
 * Shows a Twitter profile in a WebView inside a black FrameLayout. The address is built from the
 * handle stored under the "twit" config key. createView creates the WebView and starts the first
 * load. onSelected reloads the profile each time the screen is shown. onReselected steps back
 * through the WebView history, or reloads the profile once there is no page to go back to.
 * getContentFiles has an empty body, so nothing is queued for download.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

public class BI_TwitterWebPageView extends AUL_Plugin {

	private static final String SCREEN_TYPE = "twit";
	
	private AUL_PluginMgr pluginMgr;
	private FragmentActivity currentActivity;
	
	private WebView webView;

	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr manager) {
		
	}

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	@Override
	public View createView(FragmentActivity activity) {
		// create a new frame layout to return
		FrameLayout overLayout = new FrameLayout(activity);
		overLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
		overLayout.setBackgroundColor(Color.BLACK);

		LinearLayout layout = new LinearLayout(activity);
		overLayout.addView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

		// load real URL into the web page view.
		String url = getTwitterUrl();
		AUL_Log.d("plugin", "URL to load is: " + url);

		webView = new WebView(activity);
		WebSettings webSettings = webView.getSettings();
		
		// JavaScript and plugins are turned on for the loaded page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(url);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.setWebViewClient(new AUL_WebClient(activity, overLayout));
		layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

		return overLayout;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
		pluginMgr = AUL_PluginMgr.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = createView(getActivity());
		super.setupFrameUi();
		
		return view;
	}
	
	private String getTwitterUrl(){
		return "http://twitter.com/" + getConfig().stringForKey(SCREEN_TYPE);
	}
	
	@Override
	public void onReselected() {
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				String url = getTwitterUrl();
				if (url != null) {
					webView.loadUrl(url);
				}
			}
		}
	}
	
	@Override
	public boolean onSelected() {
		if (webView != null) {
			String url = getTwitterUrl();
			if (url != null) {
				webView.loadUrl(url);
			}
		}
		return true;
	}
	
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
	
}
