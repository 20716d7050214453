/*
 * Shows a form row with a bold title and a checkbox image that switches between checked and
 * unchecked on each tap. The on/off state lives in the activated flag, which onClick flips
 * together with the image, and isActivated reports it to callers. The row's layout comes from the
 * base class, and a background override gives it a grey pressed state and its configured text
 * colour.
 */
package com.pribevel.buildit.plugins.customforms.elements.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

/**
 * The AUL Select Item element consists of a section containing a TextView and a checkbox image that is toggled on click
 */
public class AUL_SelectItemElement extends AUL_BaseRadioElement implements View.OnClickListener {

    // Return type
    protected static final String ELEMENT_TYPE = "QSelectItemElement";

    private static final String RADIO_ITEMS = "items";
    private static final String RADIO_SELECTED = "selected";

    /**
     * The initializer runs after the base constructor has built the row, and false matches the
     * unchecked image set there.
     */
    private boolean activated = false;
    private RelativeLayout layout;
    private TextView checkBoxText;
    private ImageView checkBoxImage;

    public static String getElementType() {
        return ELEMENT_TYPE;
    }

    /**
     * AUL Select Item Element - configuration is done here, similar to a section view
     *
     * @param context - Android Activity context
     * @param onion   - layout information
     * @param form    - reference to our form (where this element is called from)
     */
    public AUL_SelectItemElement(Context context, AUL_Config onion, AUL_Form form) {

        // Call super
        super(context, onion, form);
    }

    /**
     * Create section view layout
     */
    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        rootFrameLayout.setOnClickListener(this);
        rootFrameLayout.setGravity(Gravity.CENTER_VERTICAL);

        //Create textview
        checkBoxText = new TextView(currentActivity);
        checkBoxImage = new ImageView(currentActivity);
        layout = rootFrameLayout;

        // These ids only need to be unique within this row, so the LEFT_OF rule on the text can
        // refer to the image.
        checkBoxText.setId(1);
        checkBoxImage.setId(2);

        // Create text view for entry title with params
        checkBoxText.setText(getEntryTitle());
        checkBoxText.setTypeface(null, Typeface.BOLD);
        checkBoxText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        RelativeLayout.LayoutParams textTitleRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textTitleRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textTitleRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The text is pinned to the top left and ends before the checkbox, so long titles wrap
        // instead of running under the image.
        textTitleRelativeParams.addRule(RelativeLayout.LEFT_OF, checkBoxImage.getId());
        checkBoxText.setLayoutParams(textTitleRelativeParams);

        // Create checkbox image, unchecked by default
        // It is toggled when the element is clicked
        checkBoxImage.setBackgroundResource(android.R.drawable.checkbox_off_background);
        RelativeLayout.LayoutParams arrowRightRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowRightRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The checkbox is aligned to the top of the row, level with the text's first line, with
        // standard padding on both sides.
        arrowRightRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        arrowRightRelativeParams.setMargins((int) AUL_FormManager.getStandardLayoutPadding(getContext()), 0, (int) AUL_FormManager.getStandardLayoutPadding(getContext()), 0);
        checkBoxImage.setLayoutParams(arrowRightRelativeParams);

        // Add to rootFrameLayout
        rootFrameLayout.addView(checkBoxText);
        rootFrameLayout.addView(checkBoxImage);

    }

    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
        // Same pressed and default backgrounds as the radio row: the pressed entry comes first
        // because the empty state set matches any state. It is applied to the base's root layout,
        // the same layout stored in the layout field.
        super.setElementBackgroundType(elementBackgroundType);
        StateListDrawable mainDrawable = new StateListDrawable();
        GradientDrawable drawableDefault = getAULBackground(elementBackgroundType, getElementBackgroundColor());
        GradientDrawable drawablePressed = getAULBackground(elementBackgroundType, android.graphics.Color.LTGRAY);

        mainDrawable.addState(new int[]{}, drawableDefault);
        mainDrawable.addState((new int[]{android.R.attr.state_pressed}), drawablePressed);

        StateListDrawable states = new StateListDrawable();
        states.addState((new int[]{android.R.attr.state_pressed}), drawablePressed);
        states.addState(new int[]{}, drawableDefault);
        rootFrameLayout.setBackgroundDrawable(states);

        int colour = AUL_ConfigMgr.getInstance().getColourTableRowText();
        // A configured colour of 0, which is fully transparent, would hide the text, so it is
        // replaced by black.
        if (colour == 0)
            colour = Color.BLACK;
        getCheckBoxText().setTextColor(colour);
    }

    public TextView getCheckBoxText() {
        return checkBoxText;
    }

    /**
     * Each tap flips the flag and swaps the image to match, so a second tap returns the row to
     * unchecked.
     */
    @Override
    public void onClick(View view) {
        if (activated) {
            checkBoxImage.setBackgroundResource(android.R.drawable.checkbox_off_background);
            activated = false;
        } else {
            checkBoxImage.setBackgroundResource(android.R.drawable.checkbox_on_background);
            activated = true;
        }
    }

    /**
     * Overrides View's isActivated to return this row's own checkbox state, so callers read
     * whether the item is ticked.
     */
    @Override
    public boolean isActivated() {
        return activated;
    }
}
