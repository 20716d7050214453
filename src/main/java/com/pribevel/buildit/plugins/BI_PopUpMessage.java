package com.pribevel.buildit.plugins;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_Metrics;

/**
 * The purpose of this Plugin is to provide a simple one screen message in a dialog with one button that, when pressed, closes the dialog.
 * Please note however that if there are more than one button specified, then only the first will be leveraged.
 */
public class BI_PopUpMessage extends AUL_Plugin {
    /**
     * Config key holding the message body shown in the centre of the dialog.
     */
    public static final String KEY_POP_UP_MESSAGE = "popUpMsg";
    /**
     * Config key for the button array; only index 0 of this array is ever read.
     */
    public static final String KEY_POP_UP_MESSAGE_BUTTONS_ARRAY = "popUpMsgBtns";
    public static final String KEY_POP_UP_MESSAGE_BUTTON_TEXT = "popUpMsgBtnTxt";
    private static final String SCREEN_TYPE = "popUpMsgPlgn";

    /**
     * Required, package friendly method signature to retrieve any content associated with this Sub-menu Type for a given Chapter
     *
     * @param onion     {@link com.pribevel.buildit.core.AUL_Config} which contains the root config for this plugin
     * @param configMgr {@link com.pribevel.buildit.AUL_ConfigMgr} to fetch any necessary content from
     */
    public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
    }

    /**
     * Required method signature to retrieve the Type of this plugin as a string.
     *
     * @return the string representation of the screen type
     */
    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Builds and shows a non-cancelable dialog with the configured message and a single bold
     * button row; the caller's activity must still be alive, since show() attaches a window to it.
     */
    public static void generatePopUp(FragmentActivity activity, AUL_Config config) {
        DialogInterface.OnClickListener dialogClickListener;
        // A text colour of 0 or white falls back to black, so the button label stays visible
        // against the dialog's light background.
        int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
        if (textColor == 0 || textColor == Color.WHITE) textColor = Color.BLACK;
        String title = "";
        try {
            // A missing array or first entry throws NullPointerException, which is swallowed so
            // the title stays at its empty default.
            title = config.arrayForKey(KEY_POP_UP_MESSAGE_BUTTONS_ARRAY).getConfigAtIndex(0).stringForKey(KEY_POP_UP_MESSAGE_BUTTON_TEXT);
        } catch (NullPointerException npe) {
        }
        // Both the caught case and an empty configured label end up as "OK", so the button row is
        // never blank.
        if ("".equals(title)) title = "OK";
        final String lastTitle = title;
        // Dialog click listener that simply cancels the dialog; it is never attached
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };
        // build the dialog
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
        // Setup layout container for dialog
        LinearLayout dialogLayout = new LinearLayout(activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The side padding is 10dp converted to pixels for this activity's display density.
        int padding = AUL_Metrics.dpiToPixels(10, activity);
        dialogLayout.setPadding(padding, 0, padding, 0);
        // Setup container for the text in the dialog
        LinearLayout messageLayout = new LinearLayout(activity);
        messageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 30dp in pixels, padding the message area above and below.
        int messagePadding = AUL_Metrics.dpiToPixels(30, activity);
        messageLayout.setPadding(0, messagePadding, 0, messagePadding);
        final TextView messageView = new TextView(activity);
        messageView.setText(config.stringForKey(KEY_POP_UP_MESSAGE));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageLayout.addView(messageView);
        dialogLayout.addView(messageLayout);
        // Add in the separator
        LinearLayout separatorLayout = new LinearLayout(activity);
        // A fixed 2-pixel high grey bar, not density-scaled, separates the message from the button
        // row.
        separatorLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        separatorLayout.setBackgroundColor(Color.GRAY);
        dialogLayout.addView(separatorLayout);
        // Setup the button row for the dialog
        LinearLayout buttonLayout = new LinearLayout(activity);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView titleView = new TextView(activity);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView.setPadding(0, AUL_Metrics.dpiToPixels(15, activity), 0, AUL_Metrics.dpiToPixels(15, activity));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setText(lastTitle);
        titleView.setTypeface(null, Typeface.BOLD);
        // The pressed state must be added before the empty state set, because StateListDrawable
        // picks the first matching entry and the empty set matches every state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.LTGRAY));
        states.addState(new int[]{},
                new ColorDrawable(Color.TRANSPARENT));
        // setBackground exists only from API 16; older devices use the deprecated equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            titleView.setBackground(states);
        } else {
            //noinspection deprecation
            titleView.setBackgroundDrawable(states);
        }
        titleView.setTextColor(textColor);
        buttonLayout.addView(titleView);
        dialogLayout.addView(buttonLayout);
        alertDialogBuilder.setView(dialogLayout);
        // Back presses and outside taps are ignored, so tapping the button row is the only way to
        // close the dialog.
        alertDialogBuilder
                .setCancelable(false);
        // create alert dialog
        final android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // Add a click handler that simply closes the dialog
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        };
        // add click handler
        titleView.setOnClickListener(onClickListener);
        buttonLayout.setOnClickListener(onClickListener);
        // show it
        alertDialog.show();
    }

    @Override
    public View createView(FragmentActivity activity) {
        LinearLayout outerLayout = new LinearLayout(activity);
        // A weight of 1 lets this placeholder fill the remaining space when it sits in a weighted
        // parent.
        outerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        outerLayout.setBackgroundColor(Color.BLACK);
        return outerLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = createView(getActivity());
        super.setupFrameUi();
        return v;
    }

    @Override
    public boolean canHostBrandingBanner() {
        return false;
    }
}
