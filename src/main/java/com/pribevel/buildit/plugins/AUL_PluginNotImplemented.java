/*
 * Fallback screen for a config whose type has no plugin. It shows a centre-cropped default
 * background, picked by the current orientation, under large red text naming the configured "st"
 * type. onCreateView builds this view and then calls setupFrameUi, so the shared frame settings
 * still apply.
 */
package com.pribevel.buildit.plugins;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;

public class AUL_PluginNotImplemented extends AUL_Plugin {

	private FragmentActivity currentActivity;
	private AUL_PluginMgr pluginMgr;

	@Override
	public View createView(FragmentActivity activity) {

		RelativeLayout layout = new RelativeLayout(activity);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		layout.setLayoutParams(layoutParams);

		ImageView backgroundImageView = new ImageView(activity);

		// The orientation is read only when the view is built, choosing the landscape or portrait
		// drawable at that moment.
		int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			backgroundImageView.setImageResource(R.drawable.default_landscape);
		} else {
			backgroundImageView.setImageResource(R.drawable.default_portrait);
		}
		backgroundImageView.setLayoutParams(layoutParams);
		backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.addView(backgroundImageView);

		TextView textView = new TextView(activity);

		// getConfig falls back to the host activity's config if none was set or restored.
		textView.setText("Plugin not implemented yet (" + getConfig().stringForKey(AUL_Plugin.SCREEN_TYPE) +  ")");
		textView.setTextSize(40);
		textView.setTextColor(Color.RED);
		textView.setShadowLayer(5, -3, -3, Color.BLACK);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(textView);

		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is available here because onCreate runs after onAttach.
		currentActivity = this.getActivity();
		pluginMgr = AUL_PluginMgr.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = createView(getActivity());
		// setupFrameUi runs after the view is created; it needs the attached activity, which is
		// present during onCreateView.
		super.setupFrameUi();
		return view;

	}

	@Override
	public boolean canHostBrandingBanner() {
		// This placeholder allows the branding banner to be hosted on it.
		return true;
	}	
}
