/*
 * Abstract base for button elements. The constructor reads the button title and takes the row
 * color from the config manager as the background color. It then builds a full-width, centered
 * root layout that sends clicks to this object and calls the subclass's createSectionView with it.
 * onClick does nothing here; subclasses override it.
 */
package com.pribevel.buildit.plugins.customforms.elements.buttons;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;

public abstract class AUL_BaseButtonElement extends AUL_BaseElement implements OnClickListener {
	/**
	 * Hides the currentActivity field of AUL_BaseElement; both hold the same context, and this one
	 * is set before setupRootLayout and createSectionView read it.
	 */
	protected FragmentActivity currentActivity;
	protected RelativeLayout rootFrameLayout;
	protected String buttonTitle;

	protected static final String TYPE = "type";
	protected static final String BUTTON_ELEMENT_TITLE = "title";

	public AUL_BaseButtonElement(Context context, AUL_Config configValues,
			AUL_Form parentForm) {
		super(context, configValues, parentForm);
		currentActivity = (FragmentActivity)context;
		buttonTitle = configValues.stringForKey(BUTTON_ELEMENT_TITLE);
		// Set before createSectionView runs, so the color is already available while subclasses
		// build their views.
		setElementBackgroundColor(AUL_ConfigMgr.getInstance().getColourTableRow());
		rootFrameLayout = setupRootLayout();
		rootFrameLayout.setOnClickListener(this);
		addView(rootFrameLayout);
		createSectionView(rootFrameLayout);
	}
	protected RelativeLayout setupRootLayout() {
		RelativeLayout rootLayout = new RelativeLayout(currentActivity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setGravity(Gravity.CENTER);
		return rootLayout;
	}
	public abstract void createSectionView(RelativeLayout rootFrameLayout);
	
	@Override
	public void onClick(View v) {}
	
	public String getbuttonTitle() {
		return buttonTitle;
	}
}
