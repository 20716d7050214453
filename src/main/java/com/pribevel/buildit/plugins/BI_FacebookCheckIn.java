package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.core.AUL_Config;

/**
 * A plugin for a Facebook check in screen.  It reads the check in place details
 * from the app settings and shows a plain background.
 *
 */
public class BI_FacebookCheckIn extends AUL_Plugin {

	/**
	 * The type of screen.  This is the string in the config file that
	 * identifies this screen.
	 */
	private static final String SCREEN_TYPE = "fbChkInSc";
	/**
	 * The key used to obtain the Facebook place ID which is used to check in at.
	 */
	private static final String KEY_FB_CHECKIN_PID = "fbChkInPID";
	/**
	 * The key used to obtain the Facebook place name which is used to check in at.
	 */
	private static final String KEY_FB_CHECKIN_PN = "fbChkInPN";
	/**
	 * The key used to obtain the status used when checking in.
	 */
	private static final String KEY_FB_CHECKIN_STATUS = "fbChkInStus";
	/**
	 * Config key for the Fb check in items.
	 */
	private static final String CONFIG_FB_CHECK_IN = "fbChkInCfg";

	/**
	 * Facebook place ID.
	 */
	private String fbPid;
	/**
	 * Facebook place name.
	 */
	private String fbPn;
	/**
	 * Check in status.
	 */
	private String fbStatus;

	/**
	 * Gets the type of screen this plugin represents.  This is used by various things such
	 * as the config manager to populate the menu.
	 *
	 * @return The screen type.
	 */
	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	public BI_FacebookCheckIn() {
	}

	/**
	 * This screen has no content files to fetch.
	 */
	public static void getContentFiles(AUL_Config json, AUL_ConfigMgr configMgr) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#createView(android.support.v4.app.FragmentActivity)
	 */
	@Override
	public View createView(FragmentActivity activity) {

		// The place details are read again on every view creation, so a settings change shows up
		// the next time this screen is built.
		retrieveFbCheckInInfo();

		LinearLayout container = new LinearLayout(activity);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		int colourBG = AUL_ConfigMgr.getInstance().getColourBackground();
		// A background colour of 0 is taken as unset and replaced with opaque black, since 0 would
		// otherwise be fully transparent.
		if (colourBG == 0){
			colourBG = Color.BLACK;
		}
		container.setBackgroundColor(colourBG);

		return container;
	}

	private void retrieveFbCheckInInfo() {
		AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();
		AUL_Config appSettings = pluginMgr.getSettings();
		// The check in settings come from the app-wide plugin settings under a single sub-config,
		// not from this screen's own config.
		AUL_Config fbChkInCfg = appSettings.configForKey(CONFIG_FB_CHECK_IN);

		// The three values are stored for later use; this screen's view does not show them.
		fbPid = fbChkInCfg.stringForKey(KEY_FB_CHECKIN_PID);
		fbPn = fbChkInCfg.stringForKey(KEY_FB_CHECKIN_PN);
		fbStatus = fbChkInCfg.stringForKey(KEY_FB_CHECKIN_STATUS);
	}
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is built before the frame UI is set up, so the frame setup works on a screen
		// that already has content.
		View view = createView(getActivity());
		super.setupFrameUi();
		return view;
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
