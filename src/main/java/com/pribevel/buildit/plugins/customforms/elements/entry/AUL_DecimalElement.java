package com.pribevel.buildit.plugins.customforms.elements.entry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

/**
 * This element displays a prompt to the user to enter a values (with decimals if the user so decides)
 * and sets the focus to the EditText element.
 */
public class AUL_DecimalElement extends AUL_BaseEntryElement implements View.OnClickListener {
    private static final String ELEMENT_TYPE = "QDecimalElement";

    private TextView textTitle;
    private EditText dataEntry;

    /**
     * Constructor performing the required initialization.
     *
     * @param context  The context to be used.
     * @param onion     The Config object to use.
     * @param parentForm The container form for this element.
     */
    public AUL_DecimalElement(Context context, AUL_Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);
    }

    /**
     * @param rootFrameLayout The RelativeLayout to which all the element views should be added.
     */
    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        // Tapping anywhere on the row moves focus to the number field.
        rootFrameLayout.setOnClickListener(this);

        textTitle = new TextView(currentActivity);
        dataEntry = new EditText(currentActivity);
        // This accepts digits and one decimal point. There is no sign flag, so the soft keyboard
        // gives no minus key.
        dataEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        LinearLayout entryLayout = new LinearLayout(currentActivity);

        LinearLayout.LayoutParams entryLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        entryLayout.setLayoutParams(entryLayoutParams);
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);

        textTitle.setText(getEntryTitle());
        textTitle.setTypeface(null, Typeface.BOLD);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        LinearLayout.LayoutParams textTitleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        textTitle.setLayoutParams(textTitleLayoutParams);
        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        if (textColor == Color.TRANSPARENT) {
            textColor = Color.BLACK;
        }

        textTitle.setTextColor(textColor);

        entryLayout.addView(textTitle);

        // The field fills the width left after the wrap-content title.
        LinearLayout.LayoutParams dataEntryLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dataEntry.setLayoutParams(dataEntryLayoutParams);
        dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        dataEntry.setFocusableInTouchMode(true);
        dataEntry.setFocusable(true);
        dataEntry.setSingleLine();
        // The hint shows only while the field is empty; it is not a value, so an untouched field
        // reads as empty text.
        dataEntry.setHint("0");

        entryLayout.addView(dataEntry);

        rootFrameLayout.addView(entryLayout);
    }

    /**
     * @param view The calling View element.
     */
    @Override
    public void onClick(View view) {
        dataEntry.requestFocus();
    }

    public EditText getDataEntry() {
        return dataEntry;
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }
}
