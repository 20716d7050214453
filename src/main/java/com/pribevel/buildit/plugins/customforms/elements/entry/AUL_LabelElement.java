/*
 * Builds a read-only form row that shows only the entry title, in bold at the standard font size,
 * using the configured row text colour or black when that colour is zero.
 */
package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

public class AUL_LabelElement extends AUL_BaseEntryElement{

	private TextView textTitle;
	private final static String ELEMENT_TYPE = "QLabelElement";
	
	public AUL_LabelElement(Context context, AUL_Config onion, AUL_Form parentForm){
		super(context, onion, parentForm);
	}

	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		// The title view is created anew on each call, so getTextTitle returns null until
		// createSectionView has run and returns the newest view after that.
		this.textTitle = new TextView(currentActivity);
		
        LinearLayout entryLayout = new LinearLayout(currentActivity);
        entryLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 
        		1.0f));
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);

        this.textTitle.setText(getEntryTitle());
        this.textTitle.setTypeface(null, Typeface.BOLD);
        this.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        this.textTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        // A colour of zero is transparent, so it is replaced by black to keep the label visible.
        if(textColor == 0){
        	textColor = Color.BLACK;
        }
        this.textTitle.setTextColor(textColor);
        entryLayout.addView(textTitle);
        rootFrameLayout.addView(entryLayout);
	}

	public TextView getTextTitle(){
		return this.textTitle;
	}
	
	public static String getElementType(){
		return ELEMENT_TYPE;
	}
}
