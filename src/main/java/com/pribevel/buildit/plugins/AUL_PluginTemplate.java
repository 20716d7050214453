/*
 * Shows a full-screen gray layout with the screen type in large white text at its center. onCreate
 * caches the activity and the plugin manager singleton, which onCreateView needs, so it must run
 * first. On first creation onCreateView takes a fresh layout id from the manager; after recreation
 * it reads the id back from the saved bundle. It then builds the view with createView, commits a
 * child fragment transaction only on first creation, and calls setupFrameUi. onSaveInstanceState
 * stores the id so a recreated fragment keeps it.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;

/**
 * Minimal plugin that shows its screen type centered on a gray background.
 */
public class AUL_PluginTemplate extends AUL_Plugin {
	/**
	 * Returned by getScreenType and shown as the centered text.
	 */
	private static final String SCREEN_TYPE = "plgn1";
	
	/**
	 * Bundle key that carries startingId across fragment recreation.
	 */
	private static final String STARTING_ID = "plgn1-startingId";
	
	private FragmentActivity currentActivity;
	
	private AUL_PluginMgr pluginMgr;

	/**
	 * Layout id taken from the plugin manager on first creation and restored from the bundle
	 * afterwards, so it stays stable across rotation or process restore.
	 */
	private int startingId;
	private int currId;
	
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
	}
	
	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	/**
	 * For view plugins
	 */
	@Override
	public View createView(FragmentActivity activity) {
		// Gray background with the content type in big letters at the center of the screen
		LinearLayout ll = new LinearLayout(activity);
		// Fills the parent in both directions; the 1.0 weight only matters if the parent is itself
		// a LinearLayout.
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		ll.setBackgroundColor(Color.GRAY);
		ll.setGravity(Gravity.CENTER);
		
		// Add text
		TextView t = new TextView(activity);
		t.setText(AUL_PluginTemplate.getScreenType());
		t.setTextColor(Color.WHITE);
		t.setTextSize(40);
		ll.addView(t);
		
		return ll;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentActivity = getActivity();
		pluginMgr = AUL_PluginMgr.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Relies on onCreate having set pluginMgr, otherwise this call fails on a null reference.
		if (savedInstanceState == null) {
			currId = pluginMgr.getLayoutId();
			startingId = currId;
		} else {
			currId = savedInstanceState.getInt(STARTING_ID);
			startingId = currId;
		}
		
		View view = createView(getActivity());
		
		AUL_ConfigArray onions = getConfig().arrayForKey("sm");
		// The child fragment manager restores its own children after recreation, so the
		// transaction is only opened on first creation.
		if (savedInstanceState == null) {
			FragmentTransaction fragTrans = getChildFragmentManager().beginTransaction();
			
			for (int i = 0; i < onions.length(); i++) {
			}
			
			fragTrans.commit();
		}
		
		super.setupFrameUi();
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Writes the id before the superclass saves, so the restore branch in onCreateView can
		// find it under STARTING_ID.
		savedInstanceState.putInt(STARTING_ID, startingId);
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}

}
