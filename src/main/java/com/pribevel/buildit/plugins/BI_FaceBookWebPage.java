/*
 * Shows a Facebook page in a WebView, with the address built from the config value under key "fb".
 * createView builds a black FrameLayout wrapping a LinearLayout that holds the WebView, and keeps
 * the WebView in a field. onSelected and onReselected reuse that field: selecting reloads the
 * page, and reselecting goes back one page or reloads when there is no history. Both do nothing
 * until createView has run.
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

import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

/**
 * This class displays a Facebook page in a web view.
 */

public class BI_FaceBookWebPage extends AUL_Plugin{
	// Type identifier for this screen.
	private static final String SCREEN_TYPE = "fb";
	
	// Config key holding the Facebook page name.
	private static final String FB_TYPE = "fb";
	
	public static String getScreenType(){
		return SCREEN_TYPE;
	}
	
	/**
	 * currentActivity is set in onCreate; webView is set in createView and stays null before that.
	 */
	private FragmentActivity currentActivity;
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		currentActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  createView(getActivity());
		super.setupFrameUi();
		return v;
	}
	
	private String getFacebookUrl(){
		return "https://www.facebook.com/" + this.getConfig().stringForKey(FB_TYPE);
	}
	
	/**
	 * Going back takes precedence, and the page is reloaded only once the WebView has no earlier
	 * page.
	 */
	public void onReselected(){
		if (webView != null){
			if (webView.canGoBack()){
				webView.goBack();
			} else {
				// Re-load the Facebook url
				String url = getFacebookUrl();
				if (url != null){
					webView.loadUrl(url);
				}
			}
		}
	}
	
	@SuppressWarnings("static-access")
	public View createView(FragmentActivity _host) {

		FrameLayout dummyLayout = new FrameLayout(_host);
		
		LinearLayout.LayoutParams flLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 lets the frame take the remaining space when its parent is a LinearLayout.
		flLayoutParams.weight=1;
		dummyLayout.setLayoutParams(flLayoutParams);
		dummyLayout.setBackgroundColor(Color.BLACK);
		
		final LinearLayout dummyLl = new LinearLayout(_host);
		dummyLayout.addView(dummyLl,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		String url = this.getFacebookUrl();
	
		AUL_Log.d("plugin","URL to load is: " + url);
		
		webView = new WebView(_host);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON) ;
		webView.loadUrl(url);
    	webView.getSettings().setBuiltInZoomControls(true);
    	webView.getSettings().setSupportZoom(true);
    	webView.getSettings().setUseWideViewPort(true);
    	webView.getSettings().setLoadWithOverviewMode(true);
		// Navigation events for this WebView go to AUL_WebClient, which is also given the host and
		// the outer frame layout.
		webView.setWebViewClient(new AUL_WebClient(_host,dummyLayout));
		
		dummyLl.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				
		return dummyLayout;
	}


	/**
	 * Always returns true, after reloading the page when the view exists.
	 */
	@Override 
	public boolean onSelected() {
		if (webView != null){
			// Re-load the Facebook url
			String url = getFacebookUrl();
			if (url != null){
				webView.loadUrl(url);
			}
		}
		return true;
	}
	
	public boolean canHostBrandingBanner(){
		return true;
	}
	



}
