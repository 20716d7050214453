package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;

/**
 * The purpose of this Plugin is to provide a "mailto:" link to send an email to a predetermined email address.
 * It has nothing to do with sending an email to a submenu or anything like that.
 */
public class BI_SendEmailButton extends AUL_Plugin {
    private static final String SCREEN_TYPE = "sndEmlBtn";
    private FragmentActivity currentActivity;
    private static final String EMAIL_KEY = "sndEmlBtn";

    /**
     * Required method signature to retrieve the Type of this plugin as a string.
     *
     * @return the string representation of the screen type
     */
    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Method to open the e-mail apps with a PDF document attached
     *
     * @param activity to launch the e-mail chooser from
     * @param payload  to attach
     */
    public static void onDocumentEmailButtonClick(Activity activity, Uri payload) {
        // Implicit intent to launch e-mail apps
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        // Type of the content to send
        mailIntent.setType("application/pdf");
        // Title
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, payload.getLastPathSegment());
        // Stream to be sent
        mailIntent.putExtra(Intent.EXTRA_STREAM, payload);
        try {
            // Show e-mail apps
            activity.startActivity(Intent.createChooser(mailIntent, "Send email..."));
        } catch (ActivityNotFoundException e) {
            // No e-mail client
            Toast.makeText(activity, "No mail clients found.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to open the e-mail apps with a picture attached, addressed to the given recipient
     *
     * @param activity     to launch the e-mail chooser from
     * @param payload      to attach
     * @param deliveryAddr to deliver to
     */
    public static void onPictureEmailButtonClick(Activity activity, Uri payload, String deliveryAddr) {
        // Implicit intent to launch e-mail apps
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        // Type of the content to send
        mailIntent.setType("image/*");
        // Destination of the content to send
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{deliveryAddr});
        // Title
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Photo From " + activity.getResources().getString(R.string.app_name));
        // Stream to be sent
        mailIntent.putExtra(Intent.EXTRA_STREAM, payload);
        try {
            // Show e-mail apps
            activity.startActivity(Intent.createChooser(mailIntent, "Send email..."));
        } catch (ActivityNotFoundException e) {
            // No e-mail client
            Toast.makeText(activity, "No mail clients found.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens a mailto: chooser for the address stored under EMAIL_KEY, then pops one entry from the
     * framework fragment back stack whether or not the launch succeeded.
     */
    public static void onEmailButtonClick(AUL_Config config, Activity activity) {
        Intent mailIntent = new Intent(Intent.ACTION_VIEW);
        // The stored value is appended raw after "mailto:"; an address needing encoding is passed
        // through unchanged.
        Uri data = Uri.parse("mailto:" + config.stringForKey(EMAIL_KEY));
        mailIntent.setData(data);
        try {
            activity.startActivity(Intent.createChooser(mailIntent, "Send email..."));
        } catch (ActivityNotFoundException e) {
            // No e-mail client
            Toast.makeText(activity, "No mail clients found.", Toast.LENGTH_LONG).show();
        }
        // This pops the framework FragmentManager, not the support one used by FragmentActivity.
        activity.getFragmentManager().popBackStackImmediate();
    }

    /**
     * Same as the config variant, but payload must already be a complete URI such as a mailto:
     * link.
     */
    public static void onEmailButtonClick(String payload, Activity activity) {
        Intent mailIntent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(payload);
        mailIntent.setData(data);
        try {
            activity.startActivity(Intent.createChooser(mailIntent, "Send email..."));
        } catch (ActivityNotFoundException e) {
            // No e-mail client
            Toast.makeText(activity, "No mail client found.", Toast.LENGTH_LONG).show();
        }
        activity.getFragmentManager().popBackStackImmediate();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(FragmentActivity activity) {
        currentActivity = activity;
        LinearLayout outerLayout = new LinearLayout(currentActivity);
        outerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        outerLayout.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
        return outerLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the current activity
        currentActivity = getActivity();
        return createView(currentActivity);
    }

    @Override
    public boolean onSelected() {
        currentActivity = getActivity();
        // Do the logic for actually sending the e-mail here
        onEmailButtonClick(getConfig(), currentActivity);
        return true;
    }

    @Override
    public boolean canHostBrandingBanner() {
        return false;
    }
}
