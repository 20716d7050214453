/*
 * Shows a single full-width button whose title comes from config. Tapping it opens the shared
 * make-a-call confirmation dialog for the number stored under the screen-type key. The button is
 * drawn from the global table-row colours: a rounded rectangle in the row colour with an inset
 * gradient above it, lightened at the top and darkened at the bottom. onCreateView builds this
 * view and then sets up the frame UI.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;

public class BI_DialNumberScreen extends AUL_Plugin {
	private AUL_PluginMgr pluginMgr;
	private static final String SCREEN_TYPE = "dialNumSc";
	private FragmentActivity currentActivity;

	public BI_DialNumberScreen() {
	}

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	public static void getContentFiles(AUL_Config config, AUL_ConfigMgr mgr) {
	}

	@Override
	public View createView(FragmentActivity currentActivity) {
		LinearLayout mainLayout = new LinearLayout(currentActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		int backgroundColour = AUL_ConfigMgr.getInstance()
				.getColourBackground();

		mainLayout.setBackgroundColor(backgroundColour);

		int tableRowColour = AUL_ConfigMgr.getInstance().getColourTableRow();

		int tableRowTextColour = AUL_ConfigMgr.getInstance()
				.getColourTableRowText();

		// A text colour of 0 falls back to black, while a row colour of 0 is used unchanged.
		if (tableRowTextColour == 0) {
			tableRowTextColour = Color.BLACK;
		}

		String title = getConfig().stringForKey("t");
		final Button button = new Button(currentActivity);
		// This plain colour is replaced below when the layered drawable is set as the background.
		button.setBackgroundColor(tableRowColour);
		button.setTextColor(tableRowTextColour);
		button.setText(title);

		// Rounded rectangle base for the button
		ShapeDrawable sds = new ShapeDrawable(new RoundRectShape(
				new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null));
		sds.getPaint().setColor(tableRowColour);

		// Gradient layered over the rounded rectangle
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						Color.argb(100, 255, 255, 255), tableRowColour,
						tableRowColour, Color.argb(100, 0, 0, 0) });
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(10f);
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { sds,
				gd });
		// Insetting the gradient 3 px on each side leaves a rim of the plain rounded rectangle
		// visible around it.
		layerDrawable.setLayerInset(1, 3, 3, 3, 3);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			button.setBackground(layerDrawable);
		} else {
			button.setBackgroundDrawable(layerDrawable);
		}

		// The number is read once while the view is built and captured by the click listener.
		final String contactNumber = getConfig().stringForKey(SCREEN_TYPE);

		final FragmentActivity passedContext = currentActivity;
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes false as backOnCancel, whereas BI_DialPhoneNumberButton.onSelected passes
				// true.
				onCallButtonClick(contactNumber, passedContext, false);
			}
		});

		// Shrinks only the width to 90%, about the view's default centre pivot.
		button.setScaleX(0.90f);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mainLayout.addView(button);
		// Adds 10 px above and below the button.
		mainLayout.setPadding(0, 10, 0, 10);

		return mainLayout;
	}

	public static void onCallButtonClick(String contactNumber,
			FragmentActivity parentActivity, boolean backOnCancel) {
		AUL_AlertDialogBuilder.createMakeACallAlertDialog(parentActivity,
				contactNumber, backOnCancel);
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
		View root = createView(getActivity());
		super.setupFrameUi();
		return root;
	}

	@Override
	public boolean canHostBrandingBanner() {
		return false;
	}
}
