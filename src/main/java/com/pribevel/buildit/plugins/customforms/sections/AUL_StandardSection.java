/*
 * Builds one form section as a vertical LinearLayout: an optional centred heading, then one child
 * view for each entry in the config's "elements" array. Each child comes from the element manager,
 * or from its missing-element fallback when that returns null. Page-level children are also
 * registered with the parent form. After every child exists, roundControls gives each one a
 * background shape by its position and setTextIndents lines up the entry titles. Both read
 * subElements, so they must run after the loop that fills it.
 */
package com.pribevel.buildit.plugins.customforms.sections;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseSection;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class AUL_StandardSection extends AUL_BaseSection {
	/**
	 * Handed out by the static getElementType, so the type string can be read without an instance.
	 */
	private static final String ELEMENT_TYPE = "QSection";
	/**
	 * Rebuilt in config order on every createSectionView call and null before the first call, so
	 * roundControls and setTextIndents only work after that loop.
	 */
	private ArrayList<AUL_BaseFormObject> subElements;
	
	public AUL_StandardSection(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
	}
	
	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		LinearLayout layout = new LinearLayout(currentActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		layout.setLayoutParams(params);
		AUL_FormManager.getStandardLayoutPadding(getContext());
		// The same padding is used for the section and for the heading, so both keep one inset.
		int layoutPadding = (int) AUL_FormManager.getStandardLayoutSectionPadding(getContext());
		layout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		
		// create header text view
		if (getEntryTitle().length() > 0) {
			TextView titleTextView = new TextView(getContext());
			titleTextView.setText(getEntryTitle());
			titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			titleTextView.setTextSize(AUL_FormManager.getStandardFontSize());
			int textColor = AUL_FormManager.getStandardHeadingColour();
			// A colour of 0 (fully transparent) falls back to opaque black so the heading stays
			// visible.
			if (textColor == 0) {
				textColor = Color.BLACK;
			}
			titleTextView.setTextColor(textColor);
			titleTextView.setPadding(layoutPadding,layoutPadding,layoutPadding,layoutPadding);
			titleTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(titleTextView);
		}
		
		AUL_ConfigArray subOnions = getConfig().arrayForKey("elements");
		subElements = new ArrayList<AUL_BaseFormObject>();
		for (int i = 0; i < subOnions.length(); i++) {
			AUL_Config currentOnion = subOnions.getConfigAtIndex(i);
			AUL_BaseFormObject element = getElementManager().getElement(getContext(), currentOnion, getParentForm());
			if (element != null) {
				subElements.add(element);
				layout.addView(element);
				// Only PAGE_ELEMENT objects are registered with the parent form; other types are
				// only added to the layout.
				if (element.getFormType() == AUL_BaseFormObject.ElementType.PAGE_ELEMENT) {
					getParentForm().putFormObject(element);
				}
			}
			else {
				// The placeholder takes the entry's slot, so the rounding below still counts every
				// configured entry.
				element = getElementManager().getMissingElement(getContext(), currentOnion, getParentForm());
				subElements.add(element);
				layout.addView(element);
				if (element.getFormType() == AUL_BaseFormObject.ElementType.PAGE_ELEMENT) {
					getParentForm().putFormObject(element);
				}
			}
		}
		
		roundControls();
		
		// The layout is attached only after the backgrounds are assigned.
		rootFrameLayout.addView(layout);
		setTextIndents();
	}
	
	/**
	 * Picks shapes by count: one element is FULL_ROUNDED, two are TOP and BOTTOM, and four give
	 * TOP, MIDDLE, MIDDLE, BOTTOM; an empty list changes nothing.
	 */
	private void roundControls() {
		if (subElements.size() == 1) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.FULL_ROUNDED);
		}
		else if (subElements.size() == 2) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
			subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
		}
		else if (subElements.size() > 2) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
			for (int i = 1; i < subElements.size() - 1; i++) {
				subElements.get(i).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.MIDDLE);
			}
			subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
		}
	}
	
	/**
	 * Only AUL_EntryElement children take part, and every one gets the same minimum title width so
	 * their inputs start at one indent.
	 */
	private void setTextIndents() {
		LinkedList<AUL_EntryElement> entryElements = new LinkedList<AUL_EntryElement>();
		int longestEms = 0;
		
		// check for entry elements
		for (AUL_BaseFormObject object : subElements) {
			if (object instanceof AUL_EntryElement) {
				entryElements.add((AUL_EntryElement)object);
				int ems = ((AUL_EntryElement)object).getTextTitle().getText().length();
				if (ems > longestEms) longestEms = ems;
			}
		}
		
		// adjust each entry element
		for (AUL_EntryElement element : entryElements) {
			// Half the longest title length in characters: titles of 5, 9 and 3 characters give
			// minEms 4 (integer division) for all three.
			element.getTextTitle().setMinEms(longestEms / 2);
		}
	}
	
	public static String getElementType() {
		return ELEMENT_TYPE;
	}


}
