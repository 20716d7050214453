package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The purpose of this Plugin is to provide a "one-stop-shop" for sharing information via email or
 * twitter or facebook or mms
 */
public class BI_ShareMenuButton extends AUL_Plugin {
    private static final String SCREEN_TYPE = "shrMnuBtn";
    private FragmentActivity currentActivity;

    /**
     * Required method signature to retrieve the Type of this plugin as a string.
     *
     * @return the string representation of the screen type
     */
    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Required, package friendly method signature to retrieve any content associated with this Sub-menu Type for a given Chapter
     *
     * @param onion     {@link com.pribevel.buildit.core.AUL_Config} which contains the root config for this plugin
     * @param configMgr {@link com.pribevel.buildit.AUL_ConfigMgr} to fetch any necessary content from
     */
    public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
    }


    /**
     * Method to share a message via a chooser of email, twitter, facebook, mms and gmail apps.
     * @param resources
     * @param appName
     * @param activity
     */
    public static void onShareButtonClick(Resources resources, String appName, Activity activity) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        String bodyText = AUL_ConfigMgr.getInstance().getShareTextMessageBody();
        if ("".equals(bodyText)) {
            bodyText = "I am using " + appName + " for Android!";
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " for Android.");
        emailIntent.setType("message/rfc822");
        final PackageManager pm = activity.getPackageManager();
        final Intent matchingAppIntent = new Intent(Intent.ACTION_SEND);
        matchingAppIntent.setType("text/plain");
        Intent chooser = Intent.createChooser(emailIntent, "Share with:");
        // Matching apps are found by querying text/plain senders, not the rfc822 type of the main
        // intent.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(matchingAppIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Extract the label and repackage it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // Package names are matched by substring, so any package containing these fragments is
            // picked up.
            if (packageName.contains("android.email")) {
                // Only the main email intent is pinned to the stock email package. If several
                // packages match, the last one listed wins.
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                Intent intent = new Intent();
                // Each extra target names an explicit component, so the chooser opens exactly that
                // activity.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                if (packageName.contains("twitter")) {
                    String twitterBody = AUL_ConfigMgr.getInstance().getShareTwitterBody();
                    if ("".equals(twitterBody)) {
                        twitterBody = "I am using " + appName + " for Android!";
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, twitterBody);
                } else if (packageName.contains("facebook")) {
                    String faceBookBody = AUL_ConfigMgr.getInstance().getShareFaceBookBody();
                    if ("".equals(faceBookBody)) {
                        faceBookBody = "I am using " + appName + " for Android!";
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, faceBookBody);
                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, bodyText);
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_TEXT, bodyText);
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName + " for Android.");
                    intent.setType("message/rfc822");
                }
                // LabeledIntent keeps the app's own label and icon so the extra entry looks like a
                // normal chooser entry.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }
        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // The extra intents are listed in the chooser ahead of the apps resolved for emailIntent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // Nothing catches a failed launch here, unlike the email plugin.
        activity.startActivity(chooser);
    }

    @Override
    public View createView(FragmentActivity activity) {
        LinearLayout outerLayout = new LinearLayout(activity);
        outerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        outerLayout.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
        return outerLayout;
    }

    @Override
    public boolean onSelected() {
        currentActivity = getActivity();
        onShareButtonClick(getResources(), getString(R.string.app_name), currentActivity);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the current activity
        currentActivity = getActivity();
        return createView(currentActivity);
    }

    @Override
    public boolean canHostBrandingBanner() {
        return false;
    }
}
