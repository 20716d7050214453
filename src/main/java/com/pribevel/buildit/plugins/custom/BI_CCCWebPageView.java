/*
 * Shows a web page by building a new BI_WebPage, giving it this plugin's config and returning the
 * view that object creates. The BI_WebPage is kept only as a local variable, so nothing here calls
 * its onSelected or onReselected. onCreateView builds the view with the host activity and then
 * calls setupFrameUi.
 */
package com.pribevel.buildit.plugins.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.AUL_Plugin;
import com.pribevel.buildit.plugins.BI_WebPage;

public class BI_CCCWebPageView extends AUL_Plugin {

	static final private String SCREEN_TYPE = "CCCWebPageView";

	static public String getScreenType() {
		return SCREEN_TYPE;
	}

	static public void getContentFiles(AUL_Config config,
			AUL_ConfigMgr configMgr) {
		// unique, no content
	}

	@Override
	public View createView(final FragmentActivity activity) {
		// The config must be set before createView, because that method reads the URL from it
		// under key "w".
		BI_WebPage webPage = new BI_WebPage();
		webPage.setConfig(this.getConfig());

		return webPage.createView(activity);
	}

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = createView(getActivity());

		// Set up particular frame UI requirements
		super.setupFrameUi();

		return view;

	}
}
