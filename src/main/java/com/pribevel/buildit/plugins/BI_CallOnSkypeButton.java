/*
 * Works as a menu button rather than a screen. When selected, it reads a Skype name from its
 * config, using the screen-type string as the key. It then starts whatever activity handles
 * ACTION_VIEW for a skype: URI built from that name, and draws no view of its own.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pribevel.buildit.core.AUL_Config;

public class BI_CallOnSkypeButton extends AUL_Plugin {
	private final static String SCREEN_TYPE = "clSkpe";
	private FragmentActivity currentActivity;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	public static void onSkypeButtonClick(AUL_Config onionConfig,
			Activity activity) {
		String skypeUsername = onionConfig.stringForKey(SCREEN_TYPE);

		Intent SkypeIntent = new Intent(Intent.ACTION_VIEW);
		// The configured value is appended as-is, without URI encoding.
		SkypeIntent.setData(Uri.parse("skype:" + skypeUsername));
		activity.startActivity(SkypeIntent);
	}

	@Override
	public boolean onSelected() {
		currentActivity = getActivity();
		onSkypeButtonClick(getConfig(), currentActivity);
		return true;
	}

	@Override
	public View createView(FragmentActivity currentActivity) {
		// Returns no view, since all of this plugin's work happens in onSelected.
		return null;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean canHostBrandingBanner() {
		return false;
	}
}
