/*
 * Abstract base for leaf form elements placed on a page. It reports PAGE_ELEMENT as its form type
 * and keeps the hosting activity, so the context passed in must be a FragmentActivity or the
 * constructor's cast throws ClassCastException.
 */
package com.pribevel.buildit.plugins.customforms.core;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;

public abstract class AUL_BaseElement extends AUL_BaseFormObject {
	protected static final String TYPE = "type";
	protected static final String TITLE = "title";
	protected static final ElementType FORM_TYPE = ElementType.PAGE_ELEMENT;
	public FragmentActivity currentActivity;
	
	public AUL_BaseElement(Context context, AUL_Config configValues, AUL_Form parentForm) {
		super(context, configValues, parentForm);
		currentActivity = (FragmentActivity)context;
	}
	@Override
	public ElementType getFormType() {
		return FORM_TYPE;
	}
	public abstract void createSectionView(RelativeLayout rootFrameLayout);
}
