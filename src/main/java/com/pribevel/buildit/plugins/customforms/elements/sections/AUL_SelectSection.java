/*
 * Builds a section as a vertical layout with an optional centred heading above a ScrollView. The
 * ScrollView's single vertical list holds one child view per entry of the config's "elements"
 * array. Each entry goes through the element manager's getElement, and the manager's missing
 * element stands in whenever that returns null, so list order matches config order. Once the list
 * is built, the children get rounded-corner backgrounds by position, and entry elements receive a
 * shared minimum title width.
 */
package com.pribevel.buildit.plugins.customforms.elements.sections;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseSection;
import com.pribevel.buildit.plugins.customforms.elements.entry.AUL_EntryElement;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

import java.util.ArrayList;
import java.util.LinkedList;

public class AUL_SelectSection extends AUL_BaseSection {
	// Static Strings
	private static final String ELEMENT_TYPE = "QSelectSection";
	
	public AUL_SelectSection(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
	}
	
	@Override
	public void createSectionView(RelativeLayout rootFrameLayout) {
		// Create Linear Layout
		LinearLayout linearLayout = new LinearLayout(currentActivity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		linearLayout.setLayoutParams(linearParam);
		
		// Add Padding
		AUL_FormManager.getStandardLayoutPadding(getContext());
		// Section padding is truncated to whole pixels and used on all four sides of both the
		// layout and the heading.
		int sectionPaddingPixels = (int) AUL_FormManager.getStandardLayoutSectionPadding(getContext());
		linearLayout.setPadding(sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels);
		
		// Draw Label and Add To Layout
		if (getEntryTitle().length() > 0) {
			// Setup Title TextView
			TextView textView = new TextView(getContext());
			// Reached only for a non-empty title. An empty title adds no heading view, so the list
			// starts at the top.
			textView.setText(getEntryTitle());
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			// setTextSize with a single float uses scaled pixels.
			textView.setTextSize(AUL_FormManager.getStandardFontSize());// SP
			int standardHeadingColour = AUL_ConfigMgr.getInstance().getColourTableRowSectionHeadingText();
			// Make sure we have a colour
			if (standardHeadingColour == 0) standardHeadingColour = Color.argb(255, 128, 128, 128);
			// A colour of 0 is treated as unset and was replaced above by opaque mid grey (128,
			// 128, 128).
			textView.setTextColor(standardHeadingColour);
			textView.setPadding(sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// Add Section Text
			linearLayout.addView(textView);
		}
		
		
		ScrollView elementsSV = new ScrollView(currentActivity);
		elementsSV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A ScrollView takes only one direct child, so all elements go into this vertical list,
		// which the ScrollView then wraps.
		LinearLayout elementsList = new LinearLayout(currentActivity);
		elementsList.setOrientation(LinearLayout.VERTICAL);
		elementsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		// Add Elements For Section
		AUL_ConfigArray subOnions = getConfig().arrayForKey("elements");
		// Rebuilt on each call so roundControls and setTextIndents see only the elements made
		// here.
		subElements = new ArrayList<>();
		
		// Every config entry adds exactly one element, real or placeholder, so three entries give
		// three list items in config order.
		for (int i = 0; i < subOnions.length(); i++) {
			AUL_Config currentOnion = subOnions.getConfigAtIndex(i);
			AUL_BaseFormObject element = getElementManager().getElement(this.getContext(), currentOnion, getParentForm());
			
			if (element != null) {
				// Add Element To List
				subElements.add(element);
				
				// Add Element To Layout
				elementsList.addView(element);
			} else {
				// Fallback when no element is built for this config. The placeholder still takes
				// the entry's place in both the list and the layout.
				element = getElementManager().getMissingElement(this.getContext(), currentOnion, getParentForm());
				
				// Add Element To List
				subElements.add(element);
				
				// Add Element To Layout
				elementsList.addView(element);
			}
			
		}
		
		elementsSV.addView(elementsList);
		linearLayout.addView(elementsSV);
		
		// Sort The Rounded Corners
		roundControls();
		
		// Add Section Into Frame Layout
		rootFrameLayout.addView(linearLayout);
		
		// Setup Text Indents
		setTextIndents();
	}
	
	private void roundControls() {
		// The shape depends on position. One element is FULL_ROUNDED; four become TOP_ROUNDED,
		// MIDDLE, MIDDLE, BOTTOM_ROUNDED. An empty section sets nothing.
		if (subElements.size() == 1) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.FULL_ROUNDED);
		} else if (subElements.size() == 2) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
			subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
		} else if (subElements.size() > 2) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
			
			// Covers indices 1 to size minus 2, so the first and last keep their rounded types.
			for (int i = 1; i < subElements.size() - 1; i++) {
				subElements.get(i).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.MIDDLE);
			}
			
			subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
		}
	}
	
	private void setTextIndents() {
		// Entry elements are collected in a first pass because the minimum can only be set once
		// the longest title length is known.
		LinkedList<AUL_EntryElement> entryElements = new LinkedList<>();
		
		// Find Entry Elements
		int longestEms = 0;
		for (AUL_BaseFormObject aulBaseFormObject : subElements) {
			if (aulBaseFormObject instanceof AUL_EntryElement) {
				// Save The Current Element
				entryElements.add(((AUL_EntryElement) aulBaseFormObject));
				
				// Save Longest Text Length
				int currentTextLength = ((AUL_EntryElement) aulBaseFormObject).getTextTitle().getText().length();
				if (currentTextLength > longestEms) {
					longestEms = currentTextLength;
				}
			}
		}
		
		// Set Calculated Minimum Ems
		for (AUL_EntryElement aulEntryElement : entryElements) {
			// Every entry title gets the same minimum, half the longest length rounded down.
			// Titles of 4 and 7 characters both get setMinEms(3). With no entry elements nothing
			// is set.
			aulEntryElement.getTextTitle().setMinEms(longestEms / 2);
		}
	}
	
	// Static Functions
	public static String getElementType() {
		return ELEMENT_TYPE;
	}
}
