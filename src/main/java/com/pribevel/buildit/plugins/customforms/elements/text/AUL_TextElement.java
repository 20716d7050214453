/*
 * Shows the configured text, or the title when the text is empty, as a bold label. The label is
 * horizontally centred and sized to its content inside the root layout. AUL_EmailFunctionManager
 * reads the label back through getTextTitle when writing an email body.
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

public class AUL_TextElement extends AUL_BaseTextElement {
	
	private static final String ELEMENT_TYPE = "QTextElement";
	private TextView textTitle;

	public AUL_TextElement(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		textTitle = new TextView(currentActivity);
		// Uses the superclass's resolved text, so the "title" fallback already applies.
		textTitle.setText(getTextElementTextField());
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitle.setTypeface(null, Typeface.BOLD);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
		// With WRAP_CONTENT width, the horizontal gravity centres lines only within the label's
		// own box.
		textTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// A value of 0 counts as unset and is replaced with black.
		int colour  =  AUL_ConfigMgr.getInstance().getColourTableRowText();
		if(colour == 0){
			colour = Color.BLACK;
		}
		textTitle.setTextColor(colour);

		rootFrameLayout.addView(textTitle);
	}
	
	/**
	 * Looked up by reflection on this exact class to build the type map.
	 */
	public static String getElementType(){
		return ELEMENT_TYPE;
	}
	
	public TextView getTextTitle() {
		return textTitle;
	}
}
