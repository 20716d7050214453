/*
 * Works as a menu button that dials a configured number. onSelected reads the number stored under
 * the screen-type key and opens the shared make-a-call confirmation dialog. onCallButtonConfirm is
 * the step that places the call, using a tel: URI. The plugin's own view is only an empty layout
 * in the background colour.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;

public class BI_DialPhoneNumberButton extends AUL_Plugin {
	private FragmentActivity currentActivity;
	private final static String SCREEN_TYPE = "dialNumBtn";
	private String dialNumber;

	public BI_DialPhoneNumberButton() {
	}

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	public static void onCallButtonClick(AUL_Config config,
			FragmentActivity parentActivity, boolean backPressedOnCancel) {
		String contactNumber = config.stringForKey(SCREEN_TYPE);

		parentActivity.getSupportFragmentManager();
		
		AUL_AlertDialogBuilder.createMakeACallAlertDialog(parentActivity,
				contactNumber, backPressedOnCancel);
	}

	/**
	 * Overload for callers that already hold the number rather than a config.
	 */
	public static void onCallButtonClick(String contactNumber,
			FragmentActivity parentActivity, boolean backPressedOnCancel) {
		AUL_AlertDialogBuilder.createMakeACallAlertDialog(parentActivity,
				contactNumber, backPressedOnCancel);
	}

	public static void onCallButtonConfirm(Activity currentActivity,
			String contactNumber) {
		String phoneNumber = "tel:" + contactNumber;

		// ACTION_CALL places the call directly, without first showing the dialer, and Android
		// requires the CALL_PHONE permission for it.
		Intent CallIntent = new Intent(Intent.ACTION_CALL);
		CallIntent.setData(Uri.parse(phoneNumber));
		try {
			currentActivity.startActivity(CallIntent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(currentActivity,
					"Could not dial the number.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onSelected() {
		currentActivity = getActivity();
		// Passes true for backPressedOnCancel, whereas the dial-number screen passes false.
		onCallButtonClick(getConfig(), currentActivity, true);
		return true;
	}

	@Override
	public View createView(FragmentActivity currentActivity) {
		LinearLayout mainLayout = new LinearLayout(currentActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.setBackgroundColor(AUL_ConfigMgr.getInstance()
				.getColourBackground());
		return mainLayout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is fetched here because this class's onCreate does not cache it.
		currentActivity = getActivity();
		View root = createView(currentActivity);
		super.setupFrameUi();
		return root;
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
