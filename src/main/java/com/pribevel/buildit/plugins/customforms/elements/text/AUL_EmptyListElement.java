/*
 * Shows the element's entry title as a bold label, centred both ways across the full width of the
 * root layout. Unlike the plain text element, it ignores the configured "text" value.
 * AUL_ElementManager registers it under the type string returned by getElementType.
 */
package com.pribevel.buildit.plugins.customforms.elements.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

public class AUL_EmptyListElement extends AUL_BaseTextElement {
	
	private static final String ELEMENT_TYPE = "QEmptyListElement";
	private TextView textTitle;

	public AUL_EmptyListElement(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		// Runs from the superclass constructor, after currentActivity is assigned.
		textTitle = new TextView(currentActivity);
		textTitle.setText(getEntryTitle());
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		textTitle.setTypeface(null, Typeface.BOLD);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,  AUL_FormManager.getStandardFontSize());
		textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// A colour of 0 counts as unset and falls back to black, so a fully transparent colour
		// cannot be configured here.
		int colour  =  AUL_ConfigMgr.getInstance().getColourTableRowText();
		if(colour == 0){
			colour = Color.BLACK;
		}
		textTitle.setTextColor(colour);

		rootFrameLayout.addView(textTitle);
	}
	
	/**
	 * AUL_ElementManager finds this static method on this exact class by reflection, so it must
	 * stay declared here.
	 */
	public static String getElementType(){
		return ELEMENT_TYPE;
	}
	
	/**
	 * Set during construction, so it is non-null once the constructor returns.
	 */
	public TextView getTextTitle() {
		return textTitle;
	}
}
