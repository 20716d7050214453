/*
 * Builds a screen that stacks every sub-menu plugin listed under "sm" in a vertical column of
 * equal-weight rows, drawn over a configured background image. createView assembles a relative
 * root layout holding the background and the column, and each child plugin is built by the plugin
 * manager and handed this plugin as parent and the root layout as container. The layout id taken
 * when the view is built is kept in startingId and written to the saved instance state.
 */
package com.pribevel.buildit.plugins;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.widgets.AUL_Background;

public class BI_SplitScreen extends AUL_Plugin {
    private FragmentActivity currentActivity;
    private static String SCREEN_TYPE = "spltSc";

    private static final String STARTING_ID = SCREEN_TYPE + "-startingId";
    private int startingId;

    /**
     * Required method signature to retrieve the Type of this plugin as a string.
     *
     * @return the string representation of the screen type
     */

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * Draw the contents of the fragment, stacking the sub-menu plugins vertically with equal weight
     *
     * @param activity to build the views with
     */
    @Override
    public View createView(FragmentActivity activity) {
        AUL_ConfigArray subMenuOnions = getConfig().arrayForKey("sm");
        AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();
        RelativeLayout rootLayout = new RelativeLayout(activity);
        // The root gets an id from the plugin manager so child plugins given it as their container
        // can open their screens inside it.
        rootLayout.setId(AUL_PluginMgr.getInstance().getLayoutId());
        // Attaching a listener makes the root clickable, so taps on empty areas stop here and
        // don't reach views beneath it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noop
            }
        });
        rootLayout.setOnTouchListener(new AUL_AdminTouchListener(activity));
        AUL_Background background = new AUL_Background(activity, getConfig().intForKey("bgFileScaleProportional"));
        background.setImageBitmap(activity.getFilesDir() + "/" + getConfig().stringForKey("bgFile"), activity);
        // The background is added before the column, so the RelativeLayout draws it underneath the
        // plugins.
        rootLayout.addView(background);
        LinearLayout pluginLayout = new LinearLayout(activity);
        pluginLayout.setOrientation(LinearLayout.VERTICAL);
        pluginLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getChildFragmentManager();
        startingId = pluginMgr.getLayoutId();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // One params object with weight 1/n is shared by every row, so the rows split the height
        // equally: with 4 sub-menus each gets 0.25. With no sub-menus the weight is infinite, but
        // the loop adds no row.
        llp.weight = 1f / subMenuOnions.length();
        for (int i=0;i<subMenuOnions.length();i++) {
            AUL_Plugin plugin = pluginMgr.getPlugin(subMenuOnions.getConfigAtIndex(i), activity.getApplicationContext(), true);
            plugin.setParentPlugin(this);
            // Each child gets the root layout as its container, so a single-button menu opens its
            // sub-menu here instead of inside its own row.
            plugin.setContainer(rootLayout);
            pluginLayout.addView(plugin.createView(activity),llp);
        }
        rootLayout.addView(pluginLayout);
        return rootLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the current activity
        currentActivity = getActivity();
        return createView(currentActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STARTING_ID, startingId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean canHostBrandingBanner() {
        return true;
    }

}
