/*
 * Builds a form row that shows only the element's title in bold, reusing the entry base class's
 * root layout and configuration reading. createSectionView is called from the base constructor, so
 * textTitle is set before this constructor body runs. Unlike the other entry elements, it
 * registers no click listener and adds no input view.
 */
package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

/**
 * This element displays the element title.
 */
public class AUL_BadgeElement extends AUL_BaseEntryElement {
    private static final String ELEMENT_TYPE = "QBadgeElement";

    /**
     * Assigned during the superclass constructor through createSectionView, so it has no
     * initializer, which would otherwise reset it to null after that call.
     */
    private TextView textTitle;

    /**
     * Constructor performing the required initialization.
     *
     * @param context  The context to be used.
     * @param onion     The Config object to use.
     * @param parentForm The container form for this element.
     */
    public AUL_BadgeElement(Context context, AUL_Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);
    }

    /**
     * @param rootFrameLayout The RelativeLayout to which all the element views should be added.
     */
    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        textTitle = new TextView(currentActivity);

        LinearLayout entryLayout = new LinearLayout(currentActivity);

        LinearLayout.LayoutParams entryLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        entryLayout.setLayoutParams(entryLayoutParams);
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);

        textTitle.setText(getEntryTitle());
        textTitle.setTypeface(null, Typeface.BOLD);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        // Wrap-content sizing keeps the title only as wide as its text inside the horizontal row.
        LinearLayout.LayoutParams textTitleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textTitle.setLayoutParams(textTitleLayoutParams);
        // A transparent configured row text colour is replaced by black so the title stays
        // visible.
        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        if (textColor == Color.TRANSPARENT) {
            textColor = Color.BLACK;
        }

        textTitle.setTextColor(textColor);

        entryLayout.addView(textTitle);

        rootFrameLayout.addView(entryLayout);
    }

    /**
     * Static, so the type string can be read without building an element.
     */
    public static String getElementType() {
        return ELEMENT_TYPE;
    }

    public TextView getTextTitle() {
        return textTitle;
    }
}
