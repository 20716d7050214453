/*
 * Builds a scrolling event screen from one config record. The screen stacks an optional image, a
 * date row, a location row, a title and a details text from top to bottom. getContentFiles runs
 * separately to queue the image file for download. createView later reads that file from the app's
 * files directory under the same config value. onCreateView builds the view first and only then
 * calls setupFrameUi on the plugin base.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_BitmapTools;

public class BI_EventScreen extends AUL_Plugin{
	
	/**
	 * Returned by getScreenType. The config keys below are read from the screen's AUL_Config by
	 * both getContentFiles and createView.
	 */
	private static final String SCREEN_TYPE="evntSc";
	public static final String KEY_EVENT_IMAGE = "evntImg";
	public static final String KEY_EVENT_DATE = "evntDte";
	public static final String KEY_EVENT_LCTN = "evntLctn";
	public static final String KEY_EVENT_DETAILS = "evntDets";
	
	/**
	 * Queues the event image only when its config value is non-empty; an empty string means there
	 * is no image, so nothing is queued.
	 */
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
		
		String image = onion.stringForKey(KEY_EVENT_IMAGE);
		if (!image.equals("")){
			configMgr.getUDM().getDlQue().addFile(image);
			
		}
		
	}
	
	public static String getScreenType(){
		return SCREEN_TYPE;
	}
	
	public View createView(FragmentActivity _host) {
		
		// Cache the config data for this screen
		
		AUL_Config onion = this.getConfig();
		// A colour of 0 counts as unset and is replaced by opaque black. The row text colour below
		// follows the same rule.
		int bgColor = AUL_ConfigMgr.getInstance().getColourBackground();
		if (bgColor  == 0){
			bgColor = Color.BLACK;
		}
		
		int rowTextc = AUL_ConfigMgr.getInstance().getColourTableRowText();
		if (rowTextc  == 0){
			rowTextc = Color.BLACK;
		}
		
		// A ScrollView takes a single child, so every row is added to ll and ll is placed in sv at
		// the end.
		final ScrollView sv = new ScrollView(_host);
		
		sv.setBackgroundColor(bgColor);
		sv.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT, 1));

		final LinearLayout ll = new LinearLayout(_host);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
			ScrollView.LayoutParams.FILL_PARENT,
			ScrollView.LayoutParams.FILL_PARENT,1));
		
		ImageView fimage = new ImageView(_host);
		fimage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// FIT_XY with adjustViewBounds stretches the bitmap across the full width while the view's
		// height follows the image.
		fimage.setScaleType(ImageView.ScaleType.FIT_XY);
		fimage.setAdjustViewBounds(true);
		
		// The image file is stored in the app's files directory
		Bitmap image = AUL_BitmapTools.getScaledBitmap(
				_host.getFilesDir() + "/" + onion.stringForKey(KEY_EVENT_IMAGE), AUL_ConfigMgr.getInstance().getWidth(_host));
		// The screen width is passed as the target size. If getScaledBitmap returns null, the
		// image view is never added and the layout starts with the date row.
		if (image != null){
			fimage.setImageBitmap(image);
			ll.addView(fimage);
			
		}
		
		// Event date 
		final LinearLayout ll2 = new LinearLayout(_host);
		ll2.setOrientation(LinearLayout.HORIZONTAL);
		ll2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll2.setWeightSum(1);
		// Without an image, the date row is pushed down by a fifth of the screen height instead of
		// 20 px; for example, an 800 px tall screen gives 160 px.
		if (image != null){
			ll2.setPadding(20, 20, 0, 0);
		} else {
			ll2.setPadding(20, AUL_ConfigMgr.getInstance().getHeight(_host)/5, 0, 0);
		}
		
		TextView textView = new TextView(_host);
		textView.setTextColor(rowTextc);
		textView.setText("Date:");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		// Width 0 lets the weights split the row against the weight sum of 1. On a 1000 px row
		// minus 20 px left padding, the label gets 0.3 × 980 = 294 px and the value gets 686 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0.3f;
		textView.setLayoutParams(layoutParams);
		ll2.addView(textView);
		
		
		// The textView and layoutParams variables are reassigned for each new cell, and each
		// addView keeps its own instance.
		textView = new TextView(_host);
		textView.setTextColor(rowTextc);
		textView.setText(onion.stringForKey(KEY_EVENT_DATE));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		layoutParams = new LinearLayout.LayoutParams(0,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0.7f;
		textView.setLayoutParams(layoutParams);
		ll2.addView(textView);
		ll.addView(ll2);
		
		// Event location 
		final LinearLayout ll3 = new LinearLayout(_host);
		ll3.setOrientation(LinearLayout.HORIZONTAL);
		ll3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll3.setWeightSum(1);
		ll3.setPadding(20, 0, 0, 0);
		
		textView = new TextView(_host);
		textView.setTextColor(rowTextc);
		textView.setText("Place:");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		layoutParams = new LinearLayout.LayoutParams(0,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0.3f;
		textView.setLayoutParams(layoutParams);
		ll3.addView(textView);
		
		
		textView = new TextView(_host);
		textView.setTextColor(rowTextc);
		textView.setText(onion.stringForKey(KEY_EVENT_LCTN));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		layoutParams = new LinearLayout.LayoutParams(0,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 0.7f;
		textView.setLayoutParams(layoutParams);
		ll3.addView(textView);
		ll.addView(ll3);
		
		// The title row is added after date and location, so it sits between them and the details
		// text.
		LinearLayout titleLL = new LinearLayout(_host);
		titleLL.setOrientation(LinearLayout.HORIZONTAL);
		titleLL.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLL.setPadding(20, 20, 0, 0);
		
		TextView titleTV = new TextView(_host);
		titleTV.setTextColor(rowTextc);
		titleTV.setText(onion.stringForKey("t"));
		titleTV.setTypeface(Typeface.DEFAULT_BOLD);
		layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTV.setLayoutParams(layoutParams);
		titleLL.addView(titleTV);
		
		ll.addView(titleLL);
		
		// Event details
		
		final LinearLayout ll4 = new LinearLayout(_host);
		ll4.setOrientation(LinearLayout.HORIZONTAL);
		ll4.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll4.setPadding(20, 0, 0, 0);
		// Details use one wrap-content TextView with no weight, and long text scrolls with the
		// rest of the screen through the ScrollView.
		textView = new TextView(_host);
		textView.setTextColor(rowTextc);
		textView.setText(onion.stringForKey(KEY_EVENT_DETAILS));
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		ll4.addView(textView);
		ll.addView(ll4);
		
		sv.addView(ll);
		
		return sv;
	};
	
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  createView(getActivity());
		super.setupFrameUi();
		return v;
	}
	
	/**
	 * Returning true lets this screen host the branding banner.
	 */
	public boolean canHostBrandingBanner(){
		return true;
	};



}
