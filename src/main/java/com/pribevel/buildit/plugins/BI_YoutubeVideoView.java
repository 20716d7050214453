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
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

/**
 * Screen showing the YouTube embed page of the video whose id is set under the "yt" key.
 */
public class BI_YoutubeVideoView extends AUL_Plugin {

	private static final String SCREEN_TYPE = "yt";

	private WebView webView;

	/**
	 * Nothing is queued because the video is played live from the web.
	 */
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

		String url = getYoutubeUrl();
		AUL_Log.d("plugin", "URL to load is: " + url);

		webView = new WebView(activity);
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		// Plugins are switched on so the embedded video can play.
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(url);

		// AUL_WebClient is handed overLayout, which gives it the container around the web view.
		webView.setWebViewClient(new AUL_WebClient(activity, overLayout));
		layout.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return overLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = createView(getActivity());
		super.setupFrameUi();

		return view;
	}

	private String getYoutubeUrl() {
		return "https://www.youtube.com/embed/" + getConfig().stringForKey(SCREEN_TYPE);
	}

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
