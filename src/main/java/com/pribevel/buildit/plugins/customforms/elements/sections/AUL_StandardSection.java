/*
 * Builds a section as a vertical layout with an optional centred heading, followed directly by one
 * child view per entry of the config's "elements" array, with no scrolling container. Each entry
 * is built by the element manager, and the manager's missing element is used whenever getElement
 * returns null. Once the children are in place they get rounded-corner backgrounds by position,
 * and entry elements share a minimum title width.
 */
package com.pribevel.buildit.plugins.customforms.elements.sections;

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
	// Static Strings
	private static final String ELEMENT_TYPE = "QSection";
	
	public AUL_StandardSection(Context context, AUL_Config onion, AUL_Form parentForm) {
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
		// Padding is truncated to whole pixels and applied on all sides of both the layout and the
		// heading.
		int sectionPaddingPixels = (int) AUL_FormManager.getStandardLayoutSectionPadding(getContext());
		linearLayout.setPadding(sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels);
		
		// Draw Label and Add To Layout
		if (getEntryTitle().length() > 0) {
			// Setup Title TextView
			TextView textView = new TextView(getContext());
			// Reached only for a non-empty title; otherwise the first element sits at the top.
			textView.setText(getEntryTitle());
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextSize(AUL_FormManager.getStandardFontSize());// SP
			// The heading colour comes from the form manager. A value of 0 is treated as unset and
			// becomes black.
			int standardHeadingColour = AUL_FormManager.getStandardHeadingColour();
			// Make sure we have a colour
			if (standardHeadingColour == 0) standardHeadingColour = Color.BLACK;
			textView.setTextColor(standardHeadingColour);
			textView.setPadding(sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels, sectionPaddingPixels);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// Add Section Text
			linearLayout.addView(textView);
		}
		
		// Add Elements For Section
		AUL_ConfigArray subOnions = getConfig().arrayForKey("elements");
		// Reset on each build so the later passes see only this call's elements.
		subElements = new ArrayList<>();
		
		for (int i = 0; i < subOnions.length(); i++) {
			AUL_Config currentOnion = subOnions.getConfigAtIndex(i);
			// Children are added straight to the section layout under the heading, one per config
			// entry, in order.
			AUL_BaseFormObject element = getElementManager().getElement(this.getContext(), currentOnion, getParentForm());
			
			if (element != null) {
				// Add Element To List
				subElements.add(element);
				
				// Add Element To Layout
				linearLayout.addView(element);
			} else {
				// Placeholder used when getElement returns null, so no config entry is skipped.
				element = getElementManager().getMissingElement(this.getContext(), currentOnion, getParentForm());
				
				// Add Element To List
				subElements.add(element);
				
				// Add Element To Layout
				linearLayout.addView(element);
			}
			
		}
		
		// Sort The Rounded Corners
		roundControls();
		
		// Add Section Into Frame Layout
		rootFrameLayout.addView(linearLayout);
		
		// Setup Text Indents
		setTextIndents();
	}
	
	private void roundControls() {
		// One element is FULL_ROUNDED; two are TOP_ROUNDED then BOTTOM_ROUNDED; more add MIDDLE
		// between them. Zero elements change nothing.
		if (subElements.size() == 1) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.FULL_ROUNDED);
		} else if (subElements.size() == 2) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
			subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
		} else if (subElements.size() > 2) {
			subElements.get(0).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.TOP_ROUNDED);
			
			// Covers indices 1 to size minus 2; with three elements only index 1 becomes MIDDLE.
			for (int i = 1; i < subElements.size() - 1; i++) {
				subElements.get(i).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.MIDDLE);
			}
			
			subElements.get(subElements.size() - 1).setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType.BOTTOM_ROUNDED);
		}
	}
	
	private void setTextIndents() {
		// Two passes are needed because the longest entry title must be known before any minimum
		// is set.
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
			// The minimum is half the longest title length rounded down, the same for every entry
			// title. A longest title of 9 characters gives setMinEms(4) everywhere.
			aulEntryElement.getTextTitle().setMinEms(longestEms / 2);
		}
	}
	
	// Static Functions
	public static String getElementType() {
		// Static so the type string can be read without building a section.
		return ELEMENT_TYPE;
	}
}
