package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

/**
 * A plugin that allows displaying a google maps web page.
 *
 */
public class BI_GoogleMapsWebPage extends AUL_Plugin {

	/**
	 * The type of screen.  This is the string in the config file that
	 * identifies this screen.
	 */
	private static final String SCREEN_TYPE = "gmapw";

	/**
	 * The fragment activity object to which these plugins belong.
	 */
	private FragmentActivity currentActivity;

	/**
	 * The root view of the plugin.
	 */
	private FrameLayout rootView;

	/**
	 * The web view for the google maps web content.
	 */
	private WebView webView;

	/**
	 * Gets the type of screen this plugin represents.  This is used by various things such
	 * as the config manager to populate the menu.
	 *
	 * @return The screen type.
	 */
	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = createView(getActivity());
		super.setupFrameUi();
		return view;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#createView(android.support.v4.app.FragmentActivity)
	 */
	@Override
	public View createView(FragmentActivity activity) {
		// create the layout for the screen
		rootView = new FrameLayout(activity);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.MATCH_PARENT, 1));
		rootView.setBackgroundColor(Color.BLACK);

		LinearLayout webViewHolder = new LinearLayout(activity);
		rootView.addView(
				webViewHolder,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// create the web view showing the configured map query
		String mapQuery = "q=" + Uri.encode(this.getConfig().stringForKey("gmapw").trim().toString());
		String urlToLoad = "http://maps.google.com/maps?" + mapQuery;
		AUL_Log.d("plugin", "URL to load is: " + urlToLoad);
		webView = new WebView(activity);
		WebSettings settings = webView.getSettings();
		// JavaScript is needed for the interactive map page.
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(urlToLoad);
		// These zoom and viewport settings are applied after loadUrl; they take effect on the
		// WebView before the page renders.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// The client gets the root view, so it can work on the screen's layout while pages load.
		webView.setWebViewClient(new AUL_WebClient(activity, rootView));
		webViewHolder.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#onSelected()
	 */
	@Override
	public boolean onSelected() {

		// webView is null until createView has run; selecting the tab earlier does nothing but
		// still reports true.
		if (webView != null) {
			String mapQuery = "q=" + Uri.encode(this.getConfig().stringForKey("gmapw").trim().toString());
			String urlToLoad = "http://maps.google.com/maps?" + mapQuery;
			if (urlToLoad != null) {
				webView.loadUrl(urlToLoad);
			}

		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#onReselected()
	 */
	@Override
	public void onReselected() {

		if (webView != null) {
			// Reselecting steps back through map navigation first, and reloads the configured
			// query only once there is no history left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				String mapQuery = "q=" + Uri.encode(this.getConfig().stringForKey("gmapw").trim().toString());
				String urlToLoad = "http://maps.google.com/maps?" + mapQuery;
				if (urlToLoad != null) {
					webView.loadUrl(urlToLoad);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#canHostBrandingBanner()
	 */
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
