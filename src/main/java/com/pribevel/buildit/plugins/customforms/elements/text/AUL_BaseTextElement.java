/*
 * Builds the shared frame for text-only form elements. The constructor reads the text to show from
 * the config, using the "title" key when "text" is empty. It then sets the row background colour
 * from the shared config manager, creates a padded RelativeLayout root and adds it to this view.
 * Last, it hands that root to the subclass's createSectionView. Because createSectionView runs
 * inside this constructor, any subclass field it assigns must have no initializer, since Java runs
 * subclass initializers only after this constructor returns.
 */
package com.pribevel.buildit.plugins.customforms.elements.text;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

public abstract class AUL_BaseTextElement extends AUL_BaseElement {
	
	private static final String TYPE = "type";
	private static final String TEXT_ELEMENT_TEXT = "text";

	private String textElementTextField;
	private RelativeLayout rootFrameLayout;
	public FragmentActivity currentActivity;
	
	public AUL_BaseTextElement(Context context, AUL_Config onion, AUL_Form parentForm) {
		super(context, onion, parentForm);
		
		// The context must be a FragmentActivity, or this cast throws ClassCastException during
		// construction.
		currentActivity = (FragmentActivity) context;
		textElementTextField = onion.stringForKey(TEXT_ELEMENT_TEXT);
		
		// Fall back to the title when no text is configured
		if("".equals(textElementTextField)){
			textElementTextField = onion.stringForKey("title");
		}
		
		// setElementBackgroundType below dereferences rootFrameLayout, so it can only run once the
		// root layout has been assigned.
		setElementBackgroundColor(AUL_ConfigMgr.getInstance().getColourTableRow());
		
		rootFrameLayout = setupRootLayout();
		this.addView(rootFrameLayout);
		createSectionView(rootFrameLayout);
	}
	
	protected RelativeLayout setupRootLayout(){
		int titlePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		
		RelativeLayout rl = new RelativeLayout(currentActivity);
		// Fills the parent's width and wraps its height.
		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		// The minimum height is the standard control height in pixels; for example, 60dp at
		// density 2.0 gives 120.
		rl.setMinimumHeight((int)AUL_FormManager.getStandardControlHeight(getContext()));
		rl.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
		
		return rl;
	}
	
	@Override
	public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType iElementBackgroundType){
		super.setElementBackgroundType(iElementBackgroundType);
		// Rebuilds the root's background from the new type and the element's current background
		// colour, so the colour must be set first.
		rootFrameLayout.setBackgroundDrawable(getAULBackground(iElementBackgroundType, getElementBackgroundColor()));
	}
	
	public String getTextElementTextField(){
		return textElementTextField;
	}

	@Override
	public abstract void createSectionView(RelativeLayout rootFrameLayout);

}
