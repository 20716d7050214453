/*
 * Builds the splash screen in code: a full-screen default image chosen by orientation, with a
 * spinner and a custom-coloured horizontal bar in the lower third. A Handler registered with
 * AUL_ConfigMgr receives download messages, where what 2 carries the total and what 1 carries
 * completed files, turning the bar from indeterminate to determinate and advancing it. The bar
 * state is kept in fields so it can be saved and restored across recreation, and the handler is
 * unregistered when the view is destroyed.
 */
package com.pribevel.buildit.core.startup;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_Log;

public class AUL_MainUiFragment extends Fragment {
	
	private ProgressBar dlProgressBar;
	/**
	 * Static, so only the most recently created handler is held; cleared in onDestroyView.
	 */
	private static Handler mMessageHandler;
	private static final String KEY_INDETERMINATE = "indeterminate";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_MAX = "max";
	/**
	 * Mirror the bar's state so onSaveInstanceState can store it, since the bar itself is rebuilt
	 * with each view.
	 */
	private boolean indeterminate;
	private int max, progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// setupUi must run first because it creates dlProgressBar, which the lines below
		// configure.
		View view = setupUi();
		setupHandler();
        
        // Enable or disable the 'indeterminate' mode of the progress bar
		if (savedInstanceState != null) {
			indeterminate = savedInstanceState.getBoolean(KEY_INDETERMINATE);
			progress = savedInstanceState.getInt(KEY_PROGRESS);
			max = savedInstanceState.getInt(KEY_MAX);
		} else {
			// Fresh start: the bar spins until a message 2 gives a positive total.
			indeterminate = true;
			progress = 0;
			max = 0;
		}
		dlProgressBar.setIndeterminate(indeterminate);
		// Max is set before progress because ProgressBar clamps progress to the current max.
		dlProgressBar.setMax(max);
		dlProgressBar.setProgress(progress);
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// The config manager no longer holds this fragment's views once they are gone.
		AUL_ConfigMgr.getInstance().setUIHandler(null);
		mMessageHandler = null;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		
        saveState.putBoolean(KEY_INDETERMINATE, indeterminate);
        saveState.putInt(KEY_PROGRESS, progress);
        saveState.putInt(KEY_MAX, max);
	}
	
	private View setupUi() {
		
		Activity parentActivity = getActivity();
		
        FrameLayout frameLayout = new FrameLayout(parentActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        
        ImageView imageView = new ImageView(parentActivity);
        // The image is picked once per view; rotation recreates the view and picks the other one.
        if (parentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	imageView.setImageResource(R.drawable.default_landscape);
        } else {
        	imageView.setImageResource(R.drawable.default_portrait);
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout imageLinearLayout = new LinearLayout(parentActivity);
        imageLinearLayout.setLayoutParams(layoutParams);
        imageLinearLayout.addView(imageView);
        frameLayout.addView(imageLinearLayout);
        
        LinearLayout pbRootLinearLayout = new LinearLayout(parentActivity);
        pbRootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams pbFrameLayoutParams = new FrameLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pbRootLinearLayout.setLayoutParams(pbFrameLayoutParams);
        // With a weight sum of 1, the empty top child (0.66) pushes the spinner and bar into
        // roughly the lower third.
        pbRootLinearLayout.setWeightSum(1);
        
        //Simple: Instantiate a new progress bar
        dlProgressBar = new ProgressBar(parentActivity, null, android.R.attr.progressBarStyleHorizontal);
        //Now, we need to change its height and color
        int color = Color.rgb(48, 179, 228);
        int bg_color = Color.rgb(38, 44, 45);
        //We need to prepare two drawables: one for the bar and another for the background
        GradientDrawable pbFilled = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, color});
        //Let's create a ClipDrawable to crop the rectangle, if not, it would fill the entire progress
        ClipDrawable clip = new ClipDrawable(pbFilled, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        //Prepare the unfilled rectangle
        GradientDrawable pbUnfilled = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{bg_color, bg_color});
        //Create the background drawable by bg + bar
        LayerDrawable myLayer = new LayerDrawable(new Drawable[] {pbUnfilled, clip});
        // ProgressBar sets the drawable's level from the progress; only the ClipDrawable layer
        // reacts to it, showing that fraction of the bar over the background.
        dlProgressBar.setProgressDrawable(myLayer);
        // Scaling changes only the drawn size; the layout still reserves full width and the
        // wrapped height.
        dlProgressBar.setScaleX(new Float(0.7));
        dlProgressBar.setScaleY(new Float(0.4));
        LinearLayout.LayoutParams pbLayoutParams = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlProgressBar.setLayoutParams(pbLayoutParams);
        
        LinearLayout pbInnerLinearLayout1 = new LinearLayout(parentActivity);
        LinearLayout.LayoutParams pbInnerLinearLayoutParams1 = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 0);
        pbInnerLinearLayoutParams1.weight = (float) 0.66;
        pbInnerLinearLayout1.setLayoutParams(pbInnerLinearLayoutParams1);
        
        LinearLayout pbInnerLinearLayout2 = new LinearLayout(parentActivity);
        pbInnerLinearLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams pbInnerLinearLayoutParams2 = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, 0);
        pbInnerLinearLayoutParams2.weight = (float) 0.33;
        pbInnerLinearLayout2.setLayoutParams(pbInnerLinearLayoutParams2);
        
        ProgressBar spinnerPb = new ProgressBar(parentActivity, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams spinnerPbParams = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerPb.setLayoutParams(spinnerPbParams);
        
        pbInnerLinearLayout2.addView(spinnerPb);
        pbInnerLinearLayout2.addView(dlProgressBar);
        
        pbRootLinearLayout.addView(pbInnerLinearLayout1);
        pbRootLinearLayout.addView(pbInnerLinearLayout2);
        frameLayout.addView(pbRootLinearLayout);
        
		return frameLayout;
	}
	
	private void setupHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreateView, the main
		// thread, so the views can be updated in handleMessage.
		mMessageHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				int value = msg.arg1;
				
				switch(msg.what) {
				
				// arg1 is added to the running total; e.g. with max 5, three messages of 1 give
				// progress 3, a 60% bar.
				case 1: // a file download completed
					AUL_Log.d("Handler", "File D/L Completed");
					progress += value;
					dlProgressBar.setProgress(progress);
					break;
					
				case 2: // initial number of files to download
					AUL_Log.d("Handler", "Initial Count: " + value);
					// A zero or negative total is ignored, leaving the bar indeterminate.
					if (value > 0) {
						max = value;
						indeterminate = false;
						dlProgressBar.setIndeterminate(indeterminate);
						dlProgressBar.setMax(max);
						dlProgressBar.setProgress(0);
					}
					break;
				}
				
			}
			
		};
		
		// AUL_ConfigMgr keeps this handler until onDestroyView replaces it with null.
		AUL_ConfigMgr.getInstance().setUIHandler(mMessageHandler);
	}
}
