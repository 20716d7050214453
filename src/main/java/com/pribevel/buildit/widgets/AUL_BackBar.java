/*
 * Builds a view holding a translucent strip aligned to its bottom with a single back arrow inside;
 * tapping the arrow pops the top entry off the host activity's support fragment back stack. The
 * constructor does all the work: it loads the arrow drawable, derives a grey-filtered copy for the
 * pressed state, combines both into a state list, and registers itself as the click listener
 * before adding the strip to this layout.
 */
package com.pribevel.buildit.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pribevel.buildit.R;
import com.pribevel.buildit.plugins.customforms.elements.buttons.AUL_RootElement;
import com.pribevel.buildit.utils.AUL_BitmapTools;

/**
 * Creates a bar at the bottom of the screen holding a back button that pops
 * the fragment back stack.
 */
public class AUL_BackBar extends RelativeLayout implements OnClickListener {

	/**
	 * Cast from the Activity given to the constructor, which throws ClassCastException if that
	 * activity is not a FragmentActivity.
	 */
	FragmentActivity	currentActivity;
	ImageView			backImage;

	public AUL_BackBar(Context context, Activity currentActivity) {
		super(context);
		this.currentActivity = (FragmentActivity)currentActivity;
		
		RelativeLayout bottomBar = new RelativeLayout(getContext());
		
		// An alpha of 50 out of 255 makes the strip about 20% opaque black over whatever lies
		// behind it.
		bottomBar.setBackgroundColor(Color.argb(50,0,0,0));
		
		LayoutParams bottomParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// The bar is pinned to the parent's bottom edge.
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		bottomBar.setLayoutParams(bottomParams);
		
		Drawable backArrow;
		Drawable drawablePressed;
		
		backArrow = getContext().getResources().getDrawable(R.drawable.back_arrow);
		
		Bitmap backArrowBitmap = AUL_BitmapTools.drawableToBitmap(backArrow);
		
		// The pressed image is a copy of the arrow bitmap with a grey colour filter applied, so
		// the arrow changes appearance while held.
		drawablePressed = AUL_BitmapTools.bitmapToDrawable(new AUL_BitmapTools(backArrowBitmap).applyColorFilter(Color.GRAY).getCurrentBitmap());

		StateListDrawable backArrowStates = new StateListDrawable();
		// Order matters: StateListDrawable picks the first entry that matches, so the pressed
		// entry must come before the enabled one or a pressed, enabled arrow would keep showing
		// the plain image.
		backArrowStates.addState(new int[] { android.R.attr.state_pressed }, drawablePressed);
		backArrowStates.addState(new int[] { android.R.attr.state_enabled }, backArrow);
		
		backImage = new ImageView(getContext());
		// Uses the back-button id defined on AUL_RootElement.SectionDialogFragment, and onClick
		// identifies the arrow by comparing against this id.
		backImage.setId(AUL_RootElement.SectionDialogFragment.BACK_BUTTON_ID);
		backImage.setPadding(50,50,50,50);
		backImage.setImageDrawable(backArrowStates);
		backImage.setOnClickListener(this);
		
		bottomBar.addView(backImage);
		addView(bottomBar);
	}

	@Override
	public void onClick(View v) {
		// popBackStack is asynchronous, so the fragment change happens after this handler returns
		// rather than immediately.
		if (v.getId() == backImage.getId()) {
			currentActivity.getSupportFragmentManager().popBackStack();
		}
	}
	
}
