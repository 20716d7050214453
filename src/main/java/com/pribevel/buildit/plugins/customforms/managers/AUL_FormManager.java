/*
 * Holds the shared sizes and colours for form elements. Dimensions are stored in dp and converted
 * to pixels with the display metrics of the given context. The font size is returned unconverted,
 * because callers apply it as an sp value with TypedValue.COMPLEX_UNIT_SP.
 */
package com.pribevel.buildit.plugins.customforms.managers;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.pribevel.buildit.AUL_ConfigMgr;

public class AUL_FormManager {
	
	private static final float STANDARD_FONT_SIZE = 16;
	/**
	 * Opaque mid-grey, used when no heading text colour is configured.
	 */
	private static final int STANDARD_HEADING_COLOUR = Color.argb(255, 128, 128, 128);
	private static final float STANDARD_CONTROL_HEIGHT = 60;
	private static final int STANDARD_LAYOUT_PADDING = 10;
	private static final int STANDARD_LAYOUT_SECTION_PADDING = 10;

	public static float getStandardControlHeight(Context pContext) {
		// For example, 60dp at density 1.5 returns 90 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STANDARD_CONTROL_HEIGHT, pContext.getResources().getDisplayMetrics());
	}
	
	public static float getStandardLayoutPadding(Context pContext) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STANDARD_LAYOUT_PADDING, pContext.getResources().getDisplayMetrics());
	}
	
	public static float getStandardLayoutSectionPadding(Context pContext) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STANDARD_LAYOUT_SECTION_PADDING, pContext.getResources().getDisplayMetrics());
	}
	
	public static int getStandardHeadingColour() {
		int colour  =  AUL_ConfigMgr.getInstance().getColourTableRowSectionHeadingText();
		// A value of 0 counts as unset, so a fully transparent heading colour falls back to grey.
		if(colour == 0){
			colour = STANDARD_HEADING_COLOUR;
		}
		
		return colour;
	}
	
	public static float getStandardFontSize() {
		return STANDARD_FONT_SIZE;
	}
}
