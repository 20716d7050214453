/*
 * Abstract base for sections, form objects that hold other form objects in subElements and report
 * SECTION_ELEMENT as their type. The constructor builds a wrap-content RelativeLayout, adds it as
 * the only child, then calls the subclass's createSectionView with it. That call runs before any
 * subclass field initializers, so fields it assigns must not have initializers or they are reset.
 * A static depth-first search finds the first object of an exact class anywhere in a tree of
 * sections.
 */
package com.pribevel.buildit.plugins.customforms.core;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;

import java.util.ArrayList;

public abstract class AUL_BaseSection extends AUL_BaseFormObject {
	protected static final ElementType FORM_TYPE = ElementType.SECTION_ELEMENT;
	protected static final String TYPE = "type";
	protected static final String TITLE = "title";
	
	protected RelativeLayout rootFrameLayout;
	protected FragmentActivity currentActivity;
	protected ArrayList<AUL_BaseFormObject> subElements;
	
	public AUL_BaseSection(Context context, AUL_Config configValues, AUL_Form parentForm) {
		super(context, configValues, parentForm);
		// setupRootLayout reads this field, and subElements must exist before createSectionView
		// can fill it, so both are assigned first.
		currentActivity = (FragmentActivity)context;
		subElements = new ArrayList<AUL_BaseFormObject>();
		rootFrameLayout = setupRootLayout();
		addView(rootFrameLayout);
		createSectionView(rootFrameLayout);
	}
	
	private RelativeLayout setupRootLayout() {
		RelativeLayout rootLayout = new RelativeLayout(currentActivity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(layoutParams);
		return rootLayout;
	}
	public ArrayList<AUL_BaseFormObject> getSubElements() {
		return subElements;
	}

	public static AUL_BaseFormObject findBaseFormObjectInSubElementTree(ArrayList<AUL_BaseFormObject> formElementsToCheck,
			Class<?> formObjectClassToFind)
	{
		return searchTreeLevelForObject(formElementsToCheck, formObjectClassToFind);
	}
	
	/**
	 * Pre-order search: each element is tested before its children, and a section is descended
	 * into only if it did not match itself. getClass equality means subclasses of the target never
	 * match. For [S(B), C] searching B's class, S fails, its sub-elements yield B, and C is never
	 * checked; an empty list returns null.
	 */
	private static AUL_BaseFormObject searchTreeLevelForObject(ArrayList<AUL_BaseFormObject> formElementsToCheck, Class<?> formObjectClassToFind) {
		AUL_BaseFormObject elementToReturn = null;
		for (AUL_BaseFormObject element: formElementsToCheck) {
			if (element.getClass() == formObjectClassToFind) {
				elementToReturn = element;
				break;
			}
			if (element instanceof AUL_BaseSection) {
				AUL_BaseSection section = (AUL_BaseSection)element;
				AUL_BaseFormObject elementInSubElements = searchTreeLevelForObject(section.getSubElements(), formObjectClassToFind);
				if (elementInSubElements != null) {
					elementToReturn = elementInSubElements;
					break;
				}
			}
		}
		return elementToReturn;
	}
	@Override
	public ElementType getFormType() {
		return FORM_TYPE;
	}

	public abstract void createSectionView(RelativeLayout rootFrameLayout);
}
