/*
 * Shows a tappable form row with a bold title on the left and the element's date and/or time on
 * the right, and opens the base class's picker dialogs when the row is tapped. The base
 * constructor calls createSectionView before this constructor body runs, so the title view, the
 * value view and the row layout already exist once construction finishes. setElementBackgroundType
 * depends on that, since it styles the stored row layout. onClick writes the picked value back
 * into the same value view through the base class's dialog methods.
 */
package com.pribevel.buildit.plugins.customforms.elements.datetime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

/**
 * This element displays the current date and time with a pop-up date / time picker being used
 * to change the displayed date and time.
 */
public class AUL_DateTimeInlineElement extends AUL_BaseDateTimeElement implements View.OnClickListener {
    protected static final String ELEMENT_TYPE = "QDateTimeInlineElement";

    /**
     * These fields are assigned inside createSectionView, which runs during the superclass
     * constructor; giving them initializers would reset them to null after that call returns.
     */
    protected TextView textTitle;
    protected TextView dataEntry;

    protected RelativeLayout layout;

    /**
     * Constructor performing the required initialization.
     *
     * @param context  The context to be used.
     * @param onion     The Config object to use.
     * @param parentForm The container form for this element.
     */
    public AUL_DateTimeInlineElement(Context context, AUL_Config onion, AUL_Form parentForm) {
        super(context, onion, parentForm);
    }

    /**
     * @param rootFrameLayout The RelativeLayout to which all the element views should be added.
     */
    @Override
    public void createSectionView(RelativeLayout rootFrameLayout) {
        textTitle = new TextView(currentActivity);
        dataEntry = new TextView(currentActivity);

        // The root layout is kept so setElementBackgroundType can later replace its background
        // with the pressed-state drawable.
        layout = rootFrameLayout;

        // The whole row, not just the value text, receives taps.
        layout.setOnClickListener(this);

        LinearLayout entryLayout = new LinearLayout(currentActivity);

        LinearLayout.LayoutParams entryLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        entryLayout.setLayoutParams(entryLayoutParams);
        entryLayout.setOrientation(LinearLayout.HORIZONTAL);

        textTitle.setText(getEntryTitle());
        textTitle.setTypeface(null, Typeface.BOLD);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());
        TableLayout.LayoutParams textTitleLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        textTitle.setLayoutParams(textTitleLayoutParams);
        entryLayout.addView(textTitle);

        TableLayout.LayoutParams dataEntryLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        dataEntry.setLayoutParams(dataEntryLayoutParams);
        dataEntry.setGravity(Gravity.RIGHT);
        dataEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, AUL_FormManager.getStandardFontSize());

        // A transparent configured text colour falls back to black, so the value stays readable on
        // the row background.
        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        if (textColor == Color.TRANSPARENT) {
            textColor = Color.BLACK;
        }

        dataEntry.setTextColor(textColor);

        // Fills the value view from the element calendar, which starts at the current time, using
        // the pattern chosen by entryMode, for example FORMAT_DATE when the mode is "Date".
        setCurrentDate(dataEntry);

        entryLayout.addView(dataEntry);

        layout.addView(entryLayout);
    }

    /**
     * @param elementBackgroundType The type in which the element background should be displayed.
     */
    @Override
    public void setElementBackgroundType(AUL_BaseFormObject.ElementBackgroundType elementBackgroundType) {
        super.setElementBackgroundType(elementBackgroundType);

        GradientDrawable drawableDefault = getAULBackground(elementBackgroundType, getElementBackgroundColor());
        GradientDrawable drawablePressed = getAULBackground(elementBackgroundType, Color.LTGRAY);

        StateListDrawable states = new StateListDrawable();

        // The pressed state is added before the empty state set because a StateListDrawable uses
        // the first entry that matches, and an empty set matches every state; in the reverse order
        // the light gray pressed background would never appear.
        states.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);

        //  And setup the default so that it's back to the default
        states.addState(new int[]{}, drawableDefault);

        layout.setBackgroundDrawable(states);

        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        if (textColor == Color.TRANSPARENT) {
            textColor = Color.BLACK;
        }

        // Only the title colour is set here; the value view already got its colour in
        // createSectionView.
        textTitle.setTextColor(textColor);
    }

    /**
     * @param view The calling View element.
     */
    @Override
    public void onClick(View view) {
        // Chooses the dialog by an exact, case-sensitive match on the configured mode; any other
        // mode value makes a tap do nothing.
        if (entryMode.equals(MODE_DATE)) {
            showDateDialog(dataEntry);
        } else if (entryMode.equals(MODE_TIME)) {
            showTimeDialog(dataEntry);
        } else if (entryMode.equals(MODE_DATE_AND_TIME)) {
            showDateAndTimeDialog(dataEntry);
        }
    }

    public static String getElementType() {
        return ELEMENT_TYPE;
    }

    public TextView getDataEntry() {
        return dataEntry;
    }

    public TextView getTextTitle() {
        return textTitle;
    }
}
