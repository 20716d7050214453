/*
 * Builds a form row with a bold title and a single-line text field side by side, and makes a tap
 * anywhere on the row move focus into the field. createSectionView creates both views and
 * registers the click listener, so it must run before onClick or getDataEntry return anything
 * usable. The base class's keyboard type string picks email or phone input. Title and field share
 * the configured row text colour.
 */
package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

public class AUL_EntryElement extends AUL_BaseEntryElement implements View.OnClickListener{

	private TextView textTitle;
	private EditText dataEntry;
	private final static String ELEMENT_TYPE = "QEntryElement";
	
	public AUL_EntryElement(Context context, AUL_Config onion, AUL_Form parentForm){
		super(context, onion, parentForm);
	}

	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		rootFrameLayout.setOnClickListener(this);
		this.textTitle = new TextView(currentActivity);
		this.dataEntry = new EditText(currentActivity);
		
        LinearLayout entryLayout = new LinearLayout(currentActivity);
        entryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 
        		1.0f));
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);

        this.textTitle.setText(getEntryTitle());
        // Only "EmailAddress" and "PhonePad" change the input type; a blank or any other value
        // leaves the EditText's default text input.
        if(this.getEntryKeyboardType().trim().length() > 0){
        	String keyboardType = this.getEntryKeyboardType();
	        if(keyboardType.equals("EmailAddress")){
	        	// An input variation carries no class on its own, so the email variation is OR-ed
	        	// with the text class.
	        	this.getDataEntry().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
	        }else if(keyboardType.equals("PhonePad")){
	        	this.getDataEntry().setInputType(InputType.TYPE_CLASS_PHONE);
	        }
        }
        this.textTitle.setTypeface(null, Typeface.BOLD);
        this.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        this.textTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        // Zero as an int colour is fully transparent, so an unset or zero setting falls back to
        // opaque black to keep the text visible.
        if(textColor == 0){
        	textColor = Color.BLACK;
        }
        this.textTitle.setTextColor(textColor);
        entryLayout.addView(textTitle);

        // Coming after the wrap-content title in a horizontal layout, the field takes the width
        // the title leaves.
        LinearLayout.LayoutParams dataEntryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dataEntry.setLayoutParams(dataEntryParams);
        dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        // Without focusable-in-touch-mode, the requestFocus call in onClick would be refused while
        // the user is touching the screen.
        dataEntry.setFocusableInTouchMode(true);
        dataEntry.setFocusable(true);
        dataEntry.setSingleLine();
        dataEntry.setTextColor(textColor);
        
        entryLayout.addView(dataEntry);
        rootFrameLayout.addView(entryLayout);
	}

	@Override
	public void onClick(View view) {
		// Focus the entry field when the row is tapped.
		this.dataEntry.requestFocus();
	}
	
	public EditText getDataEntry(){
		return this.dataEntry;
	}
	
	public TextView getTextTitle(){
		return this.textTitle;
	}
	
	public static String getElementType(){
		return ELEMENT_TYPE;
	}
}
