package com.pribevel.buildit.plugins.customforms.elements.datetime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseElement;
import com.pribevel.buildit.plugins.customforms.managers.AUL_Form;
import com.pribevel.buildit.plugins.customforms.managers.AUL_FormManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class defines a base class for the date/time form elements.
 */
abstract public class AUL_BaseDateTimeElement extends AUL_BaseElement {
    /**
     * The date only mode setting,
     */
    protected static final String MODE_DATE = "Date";

    /**
     * The time only mode setting.
     */
    protected static final String MODE_TIME = "Time";

    /**
     * The mode setting date and time.
     */
    protected static final String MODE_DATE_AND_TIME = "DateAndTime";

    /**
     * The format to be used for the date only mode setting.
     */
    protected static final String FORMAT_DATE = "dd MMM yyyy";

    /**
     * The format to be used for the time only mode setting.
     */
    protected static final String FORMAT_TIME = "h:mm aa";

    /**
     * The format to be used for the date and time mode setting.
     */
    protected static final String FORMAT_DATE_AND_TIME = "dd MMM yyyy h:mm aa";

    /**
     * The config key for the element type.
     */
    protected static final String TYPE = "type";

    /**
     * The config key for the date/time mode.
     */
    protected static final String ELEMENT_MODE = "mode";

    /**
     * The config key for the minute interval; the value is read and stored but the picker dialogs
     * here do not use it.
     */
    protected static final String ELEMENT_MINUTE_INTERVAL = "minuteInterval";

    /**
     * The data/time mode in use.
     */
    protected String entryMode;

    /**
     * Raw minute interval string from the config, kept as given with no parsing or range check.
     */
    protected String entryMinuteInterval;

    /**
     * Holds the value the pickers start from and write back to; it starts at the current date and
     * time when the element is built.
     */
    protected final Calendar elementCalendar = Calendar.getInstance();

    /**
     * The current activity in use.
     */
    protected FragmentActivity currentActivity;

    /**
     * The root relative layout being used to contain the form elements.
     */
    protected RelativeLayout rootFrameLayout;

    /**
     * Constructor performing the required initialization.
     *
     * @param context  The context to be used.
     * @param onion     The Config object to use.
     * @param parentForm The container form for this element.
     */
    public AUL_BaseDateTimeElement(Context context, AUL_Config onion, AUL_Form parentForm) {
        // The base constructor runs before any field of a subclass is assigned, so a subclass must
        // not rely on its own field initializers inside createSectionView.
        super(context, onion, parentForm);

        // The context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        currentActivity = (FragmentActivity) context;

        // Mode is read before the layout is built because createSectionView, called below, formats
        // the date by mode. A missing mode key that yields null would throw when the mode is
        // compared.
        entryMode = onion.stringForKey(ELEMENT_MODE);
        entryMinuteInterval = onion.stringForKey(ELEMENT_MINUTE_INTERVAL);

        setElementBackgroundColor(AUL_ConfigMgr.getInstance().getColourTableRow());

        // The root layout must exist and be attached before createSectionView, which adds the
        // element's views into it.
        rootFrameLayout = setupRootLayout();

        this.addView(rootFrameLayout);

        createSectionView(rootFrameLayout);
    }

    /**
     * @param rootFrameLayout The RelativeLayout to which all the element views should be added.
     */
    @Override
    abstract public void createSectionView(RelativeLayout rootFrameLayout);

    /**
     * @return A RelativeLayout for this element type.
     */
    protected RelativeLayout setupRootLayout() {
        RelativeLayout layout = new RelativeLayout(currentActivity);

        // The weight of 1.0 only takes effect if the parent is a LinearLayout, since these are
        // LinearLayout params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        layout.setLayoutParams(layoutParams);
        layout.setMinimumHeight((int) AUL_FormManager.getStandardControlHeight(getContext()));
        layout.setGravity(Gravity.CENTER_VERTICAL);

        layout.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);

        return layout;
    }

    /**
     * @param dataEntry The TextView element that will be displaying the date and/or time
     */
    protected void setCurrentDate(TextView dataEntry) {
        // Default-pattern formatter used only when the mode matches none of the three known
        // values, so an unknown mode still shows some text.
        SimpleDateFormat formatPattern = new SimpleDateFormat();

        // Mode matching is exact and case-sensitive, so "date" falls through to the default
        // pattern.
        if (entryMode.equals(MODE_DATE)) {
            formatPattern = new SimpleDateFormat(FORMAT_DATE);
        } else if (entryMode.equals(MODE_TIME)) {
            formatPattern = new SimpleDateFormat(FORMAT_TIME);
        } else if (entryMode.equals(MODE_DATE_AND_TIME)) {
            formatPattern = new SimpleDateFormat(FORMAT_DATE_AND_TIME);
        }

        String formattedDate = formatPattern.format(elementCalendar.getTime());
        dataEntry.setText(formattedDate);
    }

    /**
     * @param dataEntry The TextView element that will be displaying the date.
     */
    protected void showDateDialog(final TextView dataEntry) {
        // The picker opens on the calendar's current values, so it shows the last chosen date or
        // today. The month is zero-based, as Calendar and DatePickerDialog both expect.
        int mYear = elementCalendar.get(Calendar.YEAR);
        int mMonth = elementCalendar.get(Calendar.MONTH);
        int mDay = elementCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the date fields change; the hour and minute stay as they were.
                elementCalendar.set(Calendar.YEAR, year);
                elementCalendar.set(Calendar.MONTH, monthOfYear);
                elementCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat formatPattern = new SimpleDateFormat(FORMAT_DATE);
                String formattedDate = formatPattern.format(elementCalendar.getTime());
                dataEntry.setText(formattedDate);
            }
        };

        // The dialog is shown without any reference to it being kept, so nothing here dismisses it
        // on rotation or teardown.
        DatePickerDialog dpdFromDate = new DatePickerDialog(this.getContext(), dateSetListener, mYear, mMonth, mDay);
        dpdFromDate.show();
    }

    /**
     * @param dataEntry The TextView element that will be displaying the time.
     */
    protected void showTimeDialog(final TextView dataEntry) {
        // HOUR_OF_DAY is 0 to 23 and the dialog gets false for 24-hour view, so 14:05 shows as
        // 2:05 PM.
        int mHour = elementCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = elementCalendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                elementCalendar.set(Calendar.HOUR_OF_DAY, hour);
                elementCalendar.set(Calendar.MINUTE, minute);

                SimpleDateFormat formatPattern = new SimpleDateFormat(FORMAT_TIME);
                String formattedDate = formatPattern.format(elementCalendar.getTime());
                dataEntry.setText(formattedDate);
            }
        };

        // false asks for the 12-hour picker, which matches the "h:mm aa" pattern.
        TimePickerDialog dpdFromTime = new TimePickerDialog(this.getContext(), timeSetListener, mHour, mMinute, false);
        dpdFromTime.show();
    }

    /**
     * @param dataEntry The TextView element that will be displaying the date and time.
     */
    protected void showDateAndTimeDialog(final TextView dataEntry) {
        // Both dialogs are created and shown back to back; whichever the user confirms writes its
        // own fields and reformats the full date and time.
        int mHour = elementCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = elementCalendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                elementCalendar.set(Calendar.HOUR_OF_DAY, hour);
                elementCalendar.set(Calendar.MINUTE, minute);

                SimpleDateFormat formatPattern = new SimpleDateFormat(FORMAT_DATE_AND_TIME);
                String formattedDate = formatPattern.format(elementCalendar.getTime());
                dataEntry.setText(formattedDate);
            }
        };

        TimePickerDialog dpdFromTime = new TimePickerDialog(this.getContext(), timeSetListener, mHour, mMinute, false);
        dpdFromTime.show();

        // The date is read after the time dialog is shown but before either dialog returns, so
        // both start from the same calendar state.
        int mYear = elementCalendar.get(Calendar.YEAR);
        int mMonth = elementCalendar.get(Calendar.MONTH);
        int mDay = elementCalendar.get(Calendar.DAY_OF_MONTH);

        // Each listener writes only its own fields, so the date and the time can be set in either
        // order without overwriting each other.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                elementCalendar.set(Calendar.YEAR, year);
                elementCalendar.set(Calendar.MONTH, monthOfYear);
                elementCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat formatPattern = new SimpleDateFormat(FORMAT_DATE_AND_TIME);
                String formattedDate = formatPattern.format(elementCalendar.getTime());
                dataEntry.setText(formattedDate);
            }
        };

        DatePickerDialog dpdFromDate = new DatePickerDialog(this.getContext(), dateSetListener, mYear, mMonth, mDay);
        dpdFromDate.show();
    }

    /**
     * @return The current entry mode for this element.
     */
    public String getEntryMode() {
        return entryMode;
    }

    /**
     * @return The current minute interval for this element.
     */
    public String getEntryMinuteInterval() {
        return entryMinuteInterval;
    }

    /**
     * @return The current calendar setting for this element.
     */
    public Calendar getElementCalendar() {
        // This returns the live calendar, not a copy, so a caller that changes it changes the
        // value this element shows next.
        return elementCalendar;
    }
}
