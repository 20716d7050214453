/*
 * Base for form elements that draw their content on a red background. The constructor reads a
 * "title" string from the config, sets the row background colour from the shared config manager,
 * builds a centred RelativeLayout root, listens for clicks on it and adds it to this element. It
 * then hands the root to the subclass's createSectionView to fill. setElementBackgroundType draws
 * on that root, so it relies on the constructor having assigned it first.
 */
package com.pribevel.buildit.plugins.customforms.elements.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;

public abstract class AUL_BaseMissingElement extends AUL_BaseElement implements View.OnClickListener {
	protected static final String TYPE = "type";
	private static final String BUTTON_ELEMENT_TITLE = "title";
	public FragmentActivity currentActivity;
	private RelativeLayout rootFrameLayout;
	private String buttonTitle;
	
	// Default Constructor
	public AUL_BaseMissingElement(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
		// Throws ClassCastException unless the context is a FragmentActivity. createSectionView
		// runs later in this constructor, before any subclass constructor body or field
		// initializer runs. A subclass field with an initializer would therefore overwrite what
		// createSectionView stored in it.
		currentActivity = (FragmentActivity) context;
		
		// Get Button Title
		buttonTitle = onion.stringForKey(BUTTON_ELEMENT_TITLE);
		
		// Set the default background colour
		setElementBackgroundColor(AUL_ConfigMgr.getInstance().getColourTableRow());
		
		// Setup Layout
		rootFrameLayout = setupRootLayout();
		
		// Add On Click Event
		rootFrameLayout.setOnClickListener(this);
		
		// Add Layout Into Linear Layout
		addView(rootFrameLayout);
		
		// Draw Label and Add To Layout
		createSectionView(rootFrameLayout);
	}
	
	// Override set background to draw the element in red
	@SuppressWarnings("deprecation")
	@Override
	public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
		super.setElementBackgroundType(elementBackgroundType);
		
		StateListDrawable states = new StateListDrawable();
		// The drawable is built for the chosen background type with red as its colour. It is set
		// on the root layout rather than on this element itself.
		GradientDrawable drawableDefault = getAULBackground(elementBackgroundType, Color.RED);
		rootFrameLayout.setBackgroundDrawable(drawableDefault);
	}
	
	// The universal layout parameters for this object
	protected RelativeLayout setupRootLayout() {
		RelativeLayout rootLayout = new RelativeLayout(currentActivity);
		// Fills the width and wraps the content's height, with all margins cleared to zero.
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		rootParam.setMargins(0, 0, 0, 0);
		rootLayout.setLayoutParams(rootParam);
		rootLayout.setGravity(Gravity.CENTER);
		
		return rootLayout;
	}
	
	// Public Abstract Functions
	@Override
	public abstract void createSectionView(RelativeLayout rootFrameLayout);
	
	/**
	 * Clicks on the root arrive here and do nothing; subclasses override this to react.
	 */
	@Override
	public void onClick(View v) {
	}
	
	// Getters
	public String getbuttonTitle() {
		return buttonTitle;
	}
}
