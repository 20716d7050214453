/*
 * Placeholder element that fills its base class's red root with one bold, white, centred label
 * naming the config's "type" value; tapping it does nothing.
 */
package com.pribevel.buildit.plugins.customforms.elements.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

public class AUL_MissingElement extends AUL_BaseMissingElement implements View.OnClickListener {
	public final static String ELEMENT_TYPE = "Missing_element";
	
	
	
	/**
	 * Assigned in createSectionView, which runs during the super constructor. It has no
	 * initializer, so that value is not reset afterwards.
	 */
	TextView missingTextView;
	
	// Default Constructor
	public AUL_MissingElement(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
	}
	
	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		missingTextView = new TextView(currentActivity);
		missingTextView.setGravity(Gravity.CENTER);
		missingTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// With a type of "Foo" the label reads "Missing Element: Foo".
		missingTextView.setText("Missing Element: " + getConfig().stringForKey(TYPE));
		missingTextView.setTextColor(Color.WHITE);
		// The unit is given explicitly as scaled pixels, so the size follows the user's font
		// scale.
		missingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
		missingTextView.setTypeface(null, Typeface.BOLD);
		// The control height is cast to int, dropping any fraction of a pixel.
		missingTextView.setMinimumHeight((int) AUL_FormManager.getStandardControlHeight(getContext()));
		missingTextView.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
		
		rootFrameLayout.addView(missingTextView);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	// Getters
	@Override
	public AUL_BaseFormObject.ElementType getFormType() {
		// Only delegates to the base class; the type is unchanged.
		return super.getFormType();
	}
	
	public TextView getMissingTextView() {
		return missingTextView;
	}
}
