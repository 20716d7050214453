/*
 * Hosts one screen of the app as fragments inside a root RelativeLayout built in code, with an
 * optional header and footer bar around a body frame. On first creation it takes the current
 * config and a fresh block of view ids from the plugin manager singleton and adds the header,
 * footer and body plugins in one fragment transaction. On recreation it reads the config and
 * starting id back from the saved bundle, rebuilds the views with the same ids and sets the
 * configs again on the fragments restored under fixed tags; onResume then replays the manager's
 * back stack into the root layout. A pending push notification is shown as a dismissable overlay,
 * while back presses and activity results are passed on to the plugin manager.
 */
package com.pribevel.buildit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.AUL_Plugin;
import com.pribevel.buildit.utils.AUL_Log;

import org.json.JSONException;

/**
 * Main Activity class. This Activity class hosts the fragments and plugins. The
 * actual fragment trasaction is done by {@link AUL_PluginMgr} These fragments are the pages of
 * the Application, these pages can contain more fragments.
 */
public class AUL_ViewHostActivity extends FragmentActivity {

    // The main configuration file of this Activity
    private AUL_Config onion;

    // This contains the plugins those are being hosted
    private RelativeLayout layout;

    // This is the plugin Manager instance.
    private AUL_PluginMgr pluginMgr;

    // This is added for the fragment transactions.
    private int currId;

    /**
     * First of the four consecutive view ids used by this activity; it is saved in the bundle so a
     * recreated activity gives its containers the same ids as before.
     */
    private int startingId;

    /**
     * True only when onCreate ran from a saved state; onResume reads it once to replay the back
     * stack, then clears it.
     */
    private boolean resume = false;

    /*
     * onCreate builds the header, footer and body layouts of the Activity. On first
     * creation the plugins are added by a fragment transaction; when the activity is
     * recreated the restored fragments get their configuration set again.
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start takes the config the manager currently holds, so the manager's current
        // config must be set before this activity is launched.
        if (savedInstanceState == null) {
            pluginMgr = AUL_PluginMgr.getInstance();
            this.onion = pluginMgr.getConfig();
            // getLayoutId adds 100 to a counter that starts at 150, so the first activity gets 250
            // and uses 250 to 253, well below the 350 the next activity would get.
            this.startingId = pluginMgr.getLayoutId();
            this.currId = this.startingId;
        } else {
            String onionFromBundle = savedInstanceState.getString("MainOnion");
            // If the saved string does not parse, onion stays null and the restored body fragment
            // is given a null config.
            try {
                this.onion = new AUL_Config(onionFromBundle);
            } catch (JSONException e) {
                //the onion stays unset
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reusing the saved id instead of asking the manager again lets the framework put
            // restored fragments back into containers with matching ids.
            this.startingId = savedInstanceState.getInt("startingId");
            this.currId = this.startingId;
            resume = true;
        }
        layout = new RelativeLayout(this);
        // Post-increment hands out the ids in order: root layout startingId, header +1, footer +2,
        // body +3, e.g. 250, 251, 252, 253; the root id is also the container used when the back
        // stack is replayed.
        layout.setId(currId++);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Both bars get a tenth of the height from the config manager, truncated by the cast, e.g.
        // 1920 gives 192 px.
        int headerFooterHeight = (int) (AUL_ConfigMgr.getInstance().getHeight(this) * 0.1);

        FrameLayout headerLayout = new FrameLayout(this);
        headerLayout.setId(currId++);
        AUL_Log.d("ViewHostActivty", "Header ID: " + headerLayout.getId());
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                headerFooterHeight);
        headerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        headerLayout.setLayoutParams(headerLayoutParams);


        FrameLayout footerLayout = new FrameLayout(this);
        footerLayout.setId(currId++);
        AUL_Log.d("ViewHostActivty", "Footer ID: " + footerLayout.getId());
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                headerFooterHeight);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        footerLayout.setLayoutParams(footerLayoutParams);

        FrameLayout bodyLayout = new FrameLayout(this);
        bodyLayout.setId(currId++);
        AUL_Log.d("ViewHostActivty", "Body ID: " + bodyLayout.getId());
        // Only the body is always attached; the header and footer frames join the layout only when
        // the settings define them.
        layout.addView(bodyLayout);

        FragmentManager fragMgr = getSupportFragmentManager();

        if (savedInstanceState == null) {
            AUL_Plugin body;
            FragmentTransaction fragTrans;
            fragTrans = fragMgr.beginTransaction();
            //add the global header or footer if xml has data
            AUL_Config headerOnion = AUL_PluginMgr.getInstance().getSettings().configForKey("glHdr");

            // A header is shown only when the global settings hold a "glHdr" entry; its fragment
            // is tagged so a recreated activity can find it again.
            if (headerOnion != null) {
                layout.addView(headerLayout);
                // With password protection on, getPlugin may return the login view instead of the
                // configured screen; setContainer hands the plugin the root layout.
                body = pluginMgr.getPlugin(headerOnion, getApplicationContext(), true);
                body.setContainer(layout);
                fragTrans.add(headerLayout.getId(), body, "activityHeader");
            }

            AUL_Config footerOnion = AUL_PluginMgr.getInstance().getSettings().configForKey("glFtr");
            if (footerOnion != null) {
                layout.addView(footerLayout);
                body = pluginMgr.getPlugin(footerOnion, getApplicationContext(), true);
                body.setContainer(layout);
                fragTrans.add(footerLayout.getId(), body, "activityFooter");
            }
            //add the body of the activity
            RelativeLayout.LayoutParams bodylayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The body fills the whole layout unless a bar exists, in which case it is pinned
            // below the header and/or above the footer.
            if (headerOnion != null) {
                bodylayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
            }
            if (footerOnion != null) {
                bodylayoutParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());
            }
            bodyLayout.setLayoutParams(bodylayoutParams);

            //add the body of the activity
            body = pluginMgr.getPlugin(onion, getApplicationContext(), true);
            fragTrans.add(bodyLayout.getId(), body, "activityBody");
            // All fragments go in through one commit, so header, footer and body appear together.
            fragTrans.commit();

        } else {
            // The framework has already restored the fragments under their tags; this branch only
            // rebuilds the views and sets the configs on them again.
            AUL_Config headerOnion = null;
            AUL_Config footerOnion = null;

            //if it is recreated after rotation
            if (AUL_PluginMgr.getInstance().getSettings() != null) {
                headerOnion = AUL_PluginMgr.getInstance().getSettings().configForKey("glHdr");
                if (headerOnion != null) {
                    layout.addView(headerLayout);
                    ((AUL_Plugin) fragMgr.findFragmentByTag("activityHeader")).setConfig(headerOnion);
                }

                footerOnion = AUL_PluginMgr.getInstance().getSettings().configForKey("glFtr");
                if (footerOnion != null) {
                    layout.addView(footerLayout);
                    ((AUL_Plugin) fragMgr.findFragmentByTag("activityFooter")).setConfig(footerOnion);
                }
            }

            RelativeLayout.LayoutParams bodylayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            if (headerOnion != null) {
                bodylayoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
            }
            if (footerOnion != null) {
                bodylayoutParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());
            }
            bodyLayout.setLayoutParams(bodylayoutParams);

            ((AUL_Plugin) fragMgr.findFragmentByTag("activityBody")).setConfig(onion);
        }

        //display pushwoosh notification as an overlay
        setContentView(layout);
        // A non-empty pending push message is drawn as an overlay on top of the screen.
        String pushNotification = AUL_ConfigMgr.getInstance().getPushWooshNotification();
        if (pushNotification != null && pushNotification.length() > 0) {
            final RelativeLayout notificationLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams notificationLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            notificationLayout.setLayoutParams(notificationLayoutParams);

            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setColor(Color.WHITE);
            // Eight values give x and y radii for top-left, top-right, bottom-right and
            // bottom-left, so only the two bottom corners are rounded by 20 px.
            gd.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
            // setBackground exists from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notificationLayout.setBackground(gd);
            } else {
                notificationLayout.setBackgroundDrawable(gd);
            }
            notificationLayout.setPadding(20, 20, 20, 20);
            //add the close icon first so text can wrap around it
            ImageView closeIcon = new ImageView(this);
            // The icon needs an id for the text's LEFT_OF rule; taking it from the manager's
            // counter keeps it clear of this activity's four ids.
            closeIcon.setId(AUL_PluginMgr.getInstance().getLayoutId());
            closeIcon.setImageResource(R.drawable.close);

            RelativeLayout.LayoutParams closeIconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            closeIcon.setLayoutParams(closeIconLayoutParams);
            notificationLayout.addView(closeIcon);


            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fadeOutAndHide(notificationLayout);
                }

                private void fadeOutAndHide(final RelativeLayout layout) {
                    // fade out
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setInterpolator(new AccelerateInterpolator());
                    // The view fades from full to zero opacity over 1000 ms; it is set GONE at the
                    // end because an AlphaAnimation only changes drawing and the view would show
                    // again once the animation finished.
                    fadeOut.setDuration(1000);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            layout.setVisibility(View.GONE);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    layout.startAnimation(fadeOut);
                }
            });

            //add text of the notification


            TextView notification = new TextView(this);
            notification.setText(pushNotification);
            RelativeLayout.LayoutParams notificationTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            notificationTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            notificationTextLayoutParams.addRule(RelativeLayout.LEFT_OF, closeIcon.getId());
            notification.setLayoutParams(notificationTextLayoutParams);
            notificationLayout.addView(notification);

            // Added last, with no position rules, so it sits at the top of the root layout and is
            // drawn over the body.
            layout.addView(notificationLayout);
            // Clearing the message to empty makes the check above fail next time, so the overlay
            // is shown only once and not again after recreation.
            AUL_ConfigMgr.getInstance().setPushWooshNotification("");
        }
    }

    /**
     * Saves the current configuration file and starting id so that the
     * correct activity will be restored when it is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The config is stored as its string form, which onCreate parses back through the
        // AUL_Config constructor.
        outState.putString("MainOnion", onion.toString());
        outState.putInt("startingId", this.startingId);
        super.onSaveInstanceState(outState);
    }

    //Get the onion for this activity.
    public AUL_Config getOnion() {
        return onion;
    }

    /**
     * Forwards activity results to the current plugin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results go to whichever plugin the manager last marked as current and are dropped when
        // there is none.
        if (AUL_PluginMgr.getInstance().getCurrentPlugin() != null)
            AUL_PluginMgr.getInstance().getCurrentPlugin().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * keeps the plugin manager's backstack in sync
     */
    @Override
    public void onBackPressed() {
        // The manager drops its own top entry first and marks the one below as current; super then
        // pops the fragment back stack or finishes the activity.
        AUL_PluginMgr.getInstance().backPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // replay the plugin backstack after recreation unless action bar tabs are shown; on any
        // other resume the fragments are still in place
        if (resume && (getActionBar() == null || getActionBar().getTabCount() == 0)) {
            // The first saved plugin clears the fragment back stack and the rest are added on top,
            // all into the root layout, each tagged by screen type plus its "t" value.
            AUL_PluginMgr.getInstance().resetTransactionsOnRotation(this, layout.getId());
        }
        // Cleared so a later resume, such as returning from another activity, does not replay the
        // back stack again.
        resume = false;
        super.onResume();
    }
}
