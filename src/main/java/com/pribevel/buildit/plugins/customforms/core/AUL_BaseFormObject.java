/*
 * Base view for every form object: a LinearLayout that reads its title from the config passed at
 * construction, holds that config, its parent form and the shared element manager, and computes a
 * standard padding. Subclasses set a background color and an ElementBackgroundType, then build a
 * drawable through getAULBackground. That method picks which corners of a gray-bordered shape to
 * round, so stacked elements join as one rounded group. The form type is reported through
 * getFormType, which subclasses override alongside their own static FORM_TYPE.
 */
package com.pribevel.buildit.plugins.customforms.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_ElementManager;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

import org.apache.commons.lang3.StringEscapeUtils;

public class AUL_BaseFormObject extends LinearLayout {
	public enum ElementType {ROOT_ELEMENT, SECTION_ELEMENT, PAGE_ELEMENT}
	
	/**
	 * Subclasses redeclare this static constant. Static fields are resolved by declared type, not
	 * runtime type, so each subclass also overrides getFormType to return its own value.
	 */
	protected static final ElementType FORM_TYPE = ElementType.ROOT_ELEMENT;
	public enum ElementBackgroundType { TOP_ROUNDED, MIDDLE, BOTTOM_ROUNDED, FULL_ROUNDED}
	
	private static final String ELEMENT_TYPE = "type";
	private static final String ENTRY_ELEMENT_TITLE = "title";
	
	private static final int ELEMENT_BACKGROUND_LAYOUT_BORDER = 1; 
	private static final int ELEMENT_BACKGROUND_CORNER_RADIUS = 15; 
	
	private String entryTitle;
	private int elementBackgroundColor;
	private AUL_ElementManager element_manager = AUL_ElementManager.getInstance();
	/**
	 * Null until set; passing null to getAULBackground makes its switch throw
	 * NullPointerException.
	 */
	private ElementBackgroundType elementBackgroundType = null;
	private AUL_Config onion;
	private AUL_Form parentForm;
	
	protected int standardPadding;
	
	public AUL_BaseFormObject(Context context, AUL_Config configValues, AUL_Form parentForm)
	{
		super(context);
		this.onion = configValues;
		this.parentForm = parentForm;
		entryTitle = configValues.stringForKey(ENTRY_ELEMENT_TITLE);
		// The cast truncates a fractional padding, for example 12.7 becomes 12.
		standardPadding = (int)(AUL_FormManager.getStandardLayoutPadding(getContext()));
	}
	
	/**
	 * Corner radii come as four x,y pairs for top-left, top-right, bottom-right and bottom-left,
	 * in pixels. TOP_ROUNDED fills the first four values with 15, rounding only the top corners,
	 * and BOTTOM_ROUNDED fills the last four. MIDDLE leaves every corner square so the element
	 * joins its neighbors above and below.
	 */
	protected static GradientDrawable getAULBackground(ElementBackgroundType elementType, int backgroundDefaultColor)
	{
		GradientDrawable gdDefault = new GradientDrawable(); 
		switch(elementType){
		case TOP_ROUNDED:
			gdDefault.setCornerRadii(new float[]{AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					0, 0, 0, 0});
			break;
		case MIDDLE:
			gdDefault.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
			break;
		case BOTTOM_ROUNDED:
			gdDefault.setCornerRadii(new float[]{0,0,0,0,AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS});
			break;
		case FULL_ROUNDED:
			gdDefault.setCornerRadii(new float[]{AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, 
					AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS, AUL_BaseFormObject.ELEMENT_BACKGROUND_CORNER_RADIUS});			
			break;
		}
		gdDefault.setColor(backgroundDefaultColor);
		// A 1-pixel gray border is drawn on every variant.
		gdDefault.setStroke(AUL_BaseFormObject.ELEMENT_BACKGROUND_LAYOUT_BORDER, Color.GRAY);
		return gdDefault;
	}

	public void setConfig(AUL_Config onion) {
		this.onion = onion;
	}

	public AUL_Config getConfig() {
		return onion;
	}
	
	public AUL_ElementManager getElementManager() {
		return element_manager;
	}
	
	static public String getElementType() {
		return ELEMENT_TYPE;
	}

	public String getEntryTitle() {
		// Turns Java escape sequences stored as text in the config, such as a backslash followed
		// by n, into the real characters each time the title is read.
		return StringEscapeUtils.unescapeJava(entryTitle);
	}
	public int getElementBackgroundColor() {
		return elementBackgroundColor;
	}

	public void setElementBackgroundColor(int elementBackgroundColor) {
		this.elementBackgroundColor = elementBackgroundColor;
	}
	public ElementBackgroundType getElementBackgroundType() {
		return elementBackgroundType;
	}
	public void setElementBackgroundType(ElementBackgroundType elementBackgroundType) {
		this.elementBackgroundType = elementBackgroundType;
	}
	public ElementType getFormType() {
		return FORM_TYPE;
	}
	public AUL_Form getParentForm() {
		return parentForm;
	}
}
