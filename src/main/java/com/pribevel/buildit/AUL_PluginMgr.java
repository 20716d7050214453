package com.pribevel.buildit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.AUL_Plugin;
import com.pribevel.buildit.plugins.AUL_PluginNotImplemented;
import com.pribevel.buildit.plugins.BI_BlankCanvas;
import com.pribevel.buildit.plugins.BI_ButtonGridSubMenu;
import com.pribevel.buildit.plugins.BI_CallOnSkypeButton;
import com.pribevel.buildit.plugins.BI_CustomForm;
import com.pribevel.buildit.plugins.BI_CustomLayoutButtonMenu;
import com.pribevel.buildit.plugins.BI_DialNumberScreen;
import com.pribevel.buildit.plugins.BI_DialPhoneNumberButton;
import com.pribevel.buildit.plugins.BI_DocumentsView;
import com.pribevel.buildit.plugins.BI_EventList;
import com.pribevel.buildit.plugins.BI_EventScreen;
import com.pribevel.buildit.plugins.BI_FaceBookWebPage;
import com.pribevel.buildit.plugins.BI_FacebookAlbumList;
import com.pribevel.buildit.plugins.BI_FacebookCheckIn;
import com.pribevel.buildit.plugins.BI_GoogleMapsWebPage;
import com.pribevel.buildit.plugins.BI_IconGridSubMenu;
import com.pribevel.buildit.plugins.BI_ImageView;
import com.pribevel.buildit.plugins.BI_LegalNoticeView;
import com.pribevel.buildit.plugins.BI_LoadContentServerFile;
import com.pribevel.buildit.plugins.BI_NewsTicker;
import com.pribevel.buildit.plugins.BI_OpenAddressInMapsAction;
import com.pribevel.buildit.plugins.BI_OpenAddressInMapsButton;
import com.pribevel.buildit.plugins.BI_OpenURLInExtAppButton;
import com.pribevel.buildit.plugins.BI_PlainText;
import com.pribevel.buildit.plugins.BI_PopUpMessage;
import com.pribevel.buildit.plugins.BI_SendEmailButton;
import com.pribevel.buildit.plugins.BI_ShareMenuButton;
import com.pribevel.buildit.plugins.BI_SingleButtonMenu;
import com.pribevel.buildit.plugins.BI_SplitScreen;
import com.pribevel.buildit.plugins.BI_SwipingImageSlideShow;
import com.pribevel.buildit.plugins.BI_TabBarMenu;
import com.pribevel.buildit.plugins.BI_TableViewSubMenu;
import com.pribevel.buildit.plugins.BI_ThreeLayerSwipingMenu;
import com.pribevel.buildit.plugins.BI_TwitterWebPageView;
import com.pribevel.buildit.plugins.BI_UploadPhotoView;
import com.pribevel.buildit.plugins.BI_UserLoginView;
import com.pribevel.buildit.plugins.BI_VideoScreen;
import com.pribevel.buildit.plugins.BI_WebPage;
import com.pribevel.buildit.plugins.BI_YoutubeVideoView;
import com.pribevel.buildit.plugins.BI_ZoomableImageView;
import com.pribevel.buildit.plugins.custom.AUL_Plugins;
import com.pribevel.buildit.utils.AUL_Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class.
 */
public class AUL_PluginMgr {

    public static final int BACK_STACK_CLEAR_NONE = 0;
    public static final int BACK_STACK_CLEAR_ALL = 1;
    public static final int BACK_STACK_CLEAR_ALL_AFTER_FIRST = 2;
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static AUL_PluginMgr INSTANCE = new AUL_PluginMgr();

    private AUL_Config currentOnion;

    private HashMap<String, Class<?>> pluginMap;

    private AUL_Plugin currentPlugin;

    private List<AUL_Plugin> backStack = new ArrayList<AUL_Plugin>();

    private FragmentManager fragMgr;

    private int idCount;

    private AUL_Config settings;

    private AUL_PluginMgr() {
        // Only resetInstance clears INSTANCE before constructing, so any other attempt to build a
        // second manager fails here.
        if (INSTANCE != null) {
            throw new IllegalStateException();
        }
        // The screen-type lookup table must exist before getPlugin or typeLookup can be called.
        buildPluginList();
        settings = null;
        currentOnion = null;
        // Layout ids are handed out in blocks. The first getLayoutId call returns 250, the next
        // 350, and so on.
        idCount = 150;
    }

    /**
     * Gets instance of this singleton
     *
     * @return instance of singleton
     */
    public static AUL_PluginMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Reset the instance of this singleton. This drops the loaded
     * configuration and resets all layout resource ids.
     */
    public static void resetInstance() {
        // Cleared first so the constructor's single-instance check lets the new manager be built.
        INSTANCE = null;
        INSTANCE = new AUL_PluginMgr();
    }

    /**
     * Gets an unique layout ID
     *
     * @return unique layout ID
     */
    public int getLayoutId() {
        // Each caller gets a block of 100 ids. ViewHostActivity numbers its own views upward from
        // the returned value, so views from different activities do not collide while each uses
        // fewer than 100 ids.
        return idCount += 100;
    }

    /**
     * Expects a JSON array of at least two objects: element 0 holds the global settings and
     * element 1 holds the first page. Returns false when the text is not a JSON array or element 1
     * is missing or not parseable.
     */
    public boolean setInitialConfig(String config) {
        JSONArray fullConfig;
        try {
            fullConfig = new JSONArray(config);
            try {
                // Failures here are swallowed, so the settings keep their previous value, null
                // after construction. Parsing still goes on to the first page.
                this.settings = new AUL_Config(((JSONObject) fullConfig.get(0)).toString());
            } catch (Exception e) {

            }
            // Unlike the settings, a failure here aborts the whole call.
            this.currentOnion = new AUL_Config((JSONObject) fullConfig.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        AUL_ConfigMgr configMgr = AUL_ConfigMgr.getInstance();
        // Pushes both parts to the config manager only after parsing succeeds.
        configMgr.setConfig(this.settings);
        configMgr.setFirstPage(currentOnion);

        return true;
    }

    public String getGlobalConfigValue(String key) {
        // Throws if the settings were never loaded.
        return settings.stringForKey(key);
    }

    /**
     * Call this method to Launch the first page that user sees after
     * installing the application.
     */
    public void firstPage(Activity callingActivity) {
        Context context = callingActivity.getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, AUL_ViewHostActivity.class);
        // NEW_TASK is set because the intent is built on the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callingActivity.startActivity(intent);
    }

    /**
     * Starts a new ViewHostActivity. The configuration onion
     * is set in the AUL_PluginMgr singleton.
     *
     * @param callingActivity the activity that is calling the intent
     * @param onion           the configuration file of the next activity
     */
    private void nextIntent(Activity callingActivity, AUL_Config onion) {
        // The new activity reads this value through getConfig in its onCreate, so it must be set
        // before the activity starts.
        this.currentOnion = onion;
        // Without a calling activity it is started from the application context, in a new task.
        Context context = callingActivity != null ? callingActivity.getApplicationContext() : AUL_ConfigMgr.getInstance().getApplicationContext();
        Intent intent = new Intent();
        intent.setClass(context, AUL_ViewHostActivity.class);
        if (callingActivity != null) {
            callingActivity.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Replaces the content of the given layout with the plugin for the given
     * configuration onion. The configuration onion is set in the AUL_PluginMgr singleton.
     *
     * @param callingActivity the activity that is calling the transaction
     * @param onion           the configuration file of the next plugin
     * @param fm              the fragment manager used for the transaction
     * @param rl              the layout that will host the plugin
     */
    private void nextIntent(Activity callingActivity, AUL_Config onion, FragmentManager fm, RelativeLayout rl) {
        this.currentOnion = onion;
        Context context = callingActivity.getApplicationContext();
        // Password protection is always on here, so a screen with a non-empty "spw" value gets the
        // login view first.
        AUL_Plugin body = getPlugin(onion, context, true);
        FragmentTransaction fragTra = fm.beginTransaction();
        try {
            // Clears views left in the host layout before the new plugin fragment is added to it.
            rl.removeAllViews();
        } catch (Exception e) {
            AUL_Log.d("PgM", "Error!");
        }
        fragTra.add(rl.getId(), body);
        fragTra.commit();
        // Marks the plugin as current right after commit, so activity results reach it.
        this.setCurrentPlugin(body);
    }

    /**
     * This method presents a widget. Without an activity it starts a new activity for the
     * configuration; otherwise it fades in a new fragment, or restores a retained one.
     *
     * @param activity              The activity that will host the new fragment
     * @param onion                 The key value pairs used to create the fragment
     * @param id                    The view id that will host the new fragment
     * @param clearBackStack        If the backstack should be cleared before new transaction occurs
     * @param fragmentTag           The tag used to store the fragment in the fragment manager.
     * @param usePasswordProtection If password protected screens should show the login view first.
     */
    public void startStandardIconTransaction(FragmentActivity activity, AUL_Config onion, int id, boolean clearBackStack, String fragmentTag,
                                             boolean usePasswordProtection) {
        // With no activity there is nothing to host a fragment, so the call takes the
        // separate-activity path.
        if (activity == null) {
            AUL_PluginMgr.getInstance().nextIntent(activity, onion);
        } else {
            setFragMgr(activity.getSupportFragmentManager());
            AUL_Plugin pl = (AUL_Plugin) fragMgr.findFragmentByTag(fragmentTag);
            AUL_Plugin plugin;
            //check to see if the widget is in a retainable state
            if ((pl != null && pl.isRetained())) {
                pl.restore();
                plugin = pl;
                this.setCurrentPlugin(plugin);
            } else {
                FragmentTransaction fragTran = fragMgr.beginTransaction();
                AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();
                // The same fade is used for enter, exit and both pop directions.
                fragTran.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                plugin = pluginMgr.getPlugin(onion, activity.getApplicationContext(), usePasswordProtection);
                // Clearing removes the stacked screens with their views, so the new root takes the
                // container of the first stacked screen.
                if (clearBackStack && backStack.size() > 0) {
                    id = backStack.get(0).getId();
                }
                fragTran.replace(id, plugin, fragmentTag);

                // When clearing, the new plugin is not put on either back stack, so it becomes the
                // new root. Otherwise it is recorded in both the fragment manager and backStack,
                // keeping the two lists in step.
                if (clearBackStack) {
                    for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
                        fragMgr.popBackStack();
                    }
                    backStack.clear();
                } else {
                    fragTran.addToBackStack(fragmentTag);
                    backStack.add(plugin);
                }
                // The current plugin is set only after commit, so results are forwarded to the
                // fragment just shown.
                fragTran.commit();
                this.setCurrentPlugin(plugin);
            }
        }
    }

    /**
     * This method is called to restore or create a plugin in an already active activity. It
     * fades in the given plugin as a new fragment transaction, or restores a retained one.
     *
     * @param activity       the activity in which this widget should reside
     * @param newPlugin      the new plugin instance that will be used
     * @param id             the id of the view that will hold the new fragment transaction
     * @param clearBackStack Indicates if the backstack should be cleared
     * @param fragmentTag    the tag to store the fragment in the fragment manager
     */
    public void startStandardIconTransaction(FragmentActivity activity, AUL_Plugin newPlugin, int id, int clearBackStack, String fragmentTag) {
        if (activity != null) {
            setFragMgr(activity.getSupportFragmentManager());
            AUL_Plugin pl = (AUL_Plugin) fragMgr.findFragmentByTag(fragmentTag);
            AUL_Plugin plugin;
            //check to see if the widget is in a retainable state
            if ((pl != null && pl.isRetained())) {
                pl.restore();
                plugin = pl;
                // A replayed back stack was cleared first, so the retained screen takes its place
                // again.
                if (!backStack.contains(plugin)) {
                    backStack.add(plugin);
                }
                this.setCurrentPlugin(plugin);
            } else {
                FragmentTransaction fragTran = fragMgr.beginTransaction();
                fragTran.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                plugin = newPlugin;
                try {
                    // replace can throw IllegalStateException once the activity has finished. The
                    // method then returns without touching backStack or the current plugin.
                    fragTran.replace(id, plugin, fragmentTag);
                } catch (IllegalStateException e) {
                    //activity was closed so this transaction is no longer allowed.
                    return;
                }

                if (clearBackStack == BACK_STACK_CLEAR_ALL) {
                    for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
                        fragMgr.popBackStack();
                    }
                    backStack.clear();
                } else if (clearBackStack == BACK_STACK_CLEAR_ALL_AFTER_FIRST) {
                    //clear all after first fragment
                    for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
                        fragMgr.popBackStack();
                    }
                    backStack.clear();
                    //add back the new plugin
                    fragTran.addToBackStack(fragmentTag);
                    backStack.add(plugin);
                } else {
                    fragTran.addToBackStack(fragmentTag);
                    backStack.add(plugin);
                }
                fragTran.commit();
                this.setCurrentPlugin(plugin);
            }
        }
    }

    /**
     * Mirrors the fragment manager's pop: the top entry is dropped and the one beneath becomes
     * current. When this leaves backStack empty, the current plugin is left unchanged. It becomes
     * null only when backStack was already empty.
     */
    public void backPressed(Activity context) {
        if (backStack.size() > 0) {
            backStack.remove(backStack.size() - 1);
            if (backStack.size() > 0) {
                setCurrentPlugin(backStack.get(backStack.size() - 1));
            }
        } else {
            setCurrentPlugin(null);
        }
    }

    /**
     * Does nothing until a fragment manager has been recorded by a transaction.
     */
    public void flushBackStack() {
        FragmentManager fragMgr = getFragMgr();
        if (fragMgr != null) {
            try {
                for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++) {
                    fragMgr.popBackStack();
                }
                // The local list and the current plugin are cleared only if every pop succeeded.
                backStack.clear();
                setCurrentPlugin(null);
            } catch (IllegalStateException e) {
                AUL_Log.e("TabBar", "Could not flush backstack", e);
            } //put a try-catch just in case, so it doesn't kill us
        }
    }

    /**
     * Replays the saved backstack of this activity, e.g. after a rotation.
     * The first plugin clears the fragment backstack, the rest are added on top.
     *
     * @param activity    the current activity that is loading this widget
     * @param containerId the id of the layout of this activity
     */
    public void resetTransactionsOnRotation(FragmentActivity activity, int containerId) {
        //save current backstack
        List<AUL_Plugin> backStackSaved = new ArrayList<AUL_Plugin>();
        // A copy is needed because the replay below adds to backStack while it walks the saved
        // entries.
        backStackSaved.addAll(backStack);
        //clearing the backstack
        backStack.clear();
        //replay the saved backstack
        for (int i = 0; i < backStackSaved.size(); i++) {
            AUL_Plugin p = backStackSaved.get(i);
            // Mode 2 (CLEAR_ALL_AFTER_FIRST) on the first entry drops stale entries and makes it
            // the base. Mode 0 stacks the rest in their original order. The tag combines the
            // screen type with the plugin's "t" value, so it matches the tag a retained fragment
            // was stored under.
            startStandardIconTransaction(activity, p, containerId, i == 0 ? BACK_STACK_CLEAR_ALL_AFTER_FIRST : BACK_STACK_CLEAR_NONE, AUL_Plugin.getScreenType() + p.getConfig().stringForKey("t"));
        }
    }

    /**
     * Only records the config. Nothing is shown.
     */
    public void runAction(AUL_Config onion) {
        this.currentOnion = onion;
    }

    /**
     * Gets AUL_Config object of the current activity.
     *
     * @return AUL_Config of current activity
     */
    public AUL_Config getConfig() {
        return this.currentOnion;
    }

    /**
     * Gets Initialized plugin object of the current activity
     *
     * @param onion                 the configuration file of current activity
     * @param context               context for the error toast
     * @param usePasswordProtection if password protected screens should show the login view first
     *
     * @return Initialized plugin object
     */
    public AUL_Plugin getPlugin(AUL_Config onion, Context context, boolean usePasswordProtection) {
        // Lookup failures fall back to AUL_PluginNotImplemented. Returns null only when
        // instantiation throws, in which case a toast is shown.
        String classType = onion.getPluginType();
        AUL_Log.d("screen-type", "screen type:" + classType);
        // get class type
        Object plugin = null;
        try {
            Class<?> type = typeLookup(classType);
            // if screenType is undefined initialize a plugin that does nothing.
            if (type == null) {
                // Unknown screen types are never checked for a password, so they never show the
                // login view.
                type = AUL_PluginNotImplemented.class;
            } else if (usePasswordProtection && !"".equals(onion.stringForKey("spw"))) {
                //password protected screens show the login view first
                type = BI_UserLoginView.class;
            }
            // initialize the plugin
            plugin = type.newInstance();
        } catch (Exception e) {
            Toast.makeText(context, "An error occurred", Toast.LENGTH_SHORT).show();
        }

        // The config is attached even when the login view was chosen, so that view receives the
        // protected screen's config.
        if (plugin != null) {
            ((AUL_Plugin) plugin).setConfig(onion);
        }
        return ((AUL_Plugin) plugin);
    }

    /**
     * Returns the Class of specified screenType
     *
     * @param type the screen type of the instance
     *
     * @return Class of specified screenType
     */
    public Class<?> typeLookup(String type) {
        // Returns null for unknown types, including null.
        return this.pluginMap.get(type);
    }

    /**
     * Builds the plugin list
     */
    public void buildPluginList() {
        Class<?>[] corePluginsList = {
                BI_IconGridSubMenu.class,
                BI_SplitScreen.class,
                BI_TabBarMenu.class,
                BI_TableViewSubMenu.class,
                BI_LoadContentServerFile.class,
                BI_DialPhoneNumberButton.class,
                BI_WebPage.class,
                BI_SendEmailButton.class,
                BI_CustomForm.class,
                BI_ShareMenuButton.class,
                BI_GoogleMapsWebPage.class,
                BI_SwipingImageSlideShow.class,
                BI_ThreeLayerSwipingMenu.class,
                BI_FaceBookWebPage.class,
                BI_FacebookAlbumList.class,
                BI_FacebookCheckIn.class,
                BI_CustomLayoutButtonMenu.class,
                BI_YoutubeVideoView.class,
                BI_CallOnSkypeButton.class,
                BI_OpenURLInExtAppButton.class,
                BI_SingleButtonMenu.class,
                BI_DocumentsView.class,
                BI_TwitterWebPageView.class,
                BI_UploadPhotoView.class,
                BI_ButtonGridSubMenu.class,
                BI_NewsTicker.class,
                BI_DialNumberScreen.class,
                BI_EventList.class,
                BI_EventScreen.class,
                BI_LegalNoticeView.class,
                BI_ImageView.class,
                BI_OpenAddressInMapsAction.class,
                BI_OpenAddressInMapsButton.class,
                BI_PlainText.class,
                BI_PopUpMessage.class,
                BI_BlankCanvas.class,
                BI_ZoomableImageView.class,
                BI_VideoScreen.class
        };

        // Third-party plugins are added after the core ones. On a duplicate screen type, the later
        // class wins in the map.
        Class<?>[] thirdPartyPlugins = AUL_Plugins.getPlugins();

        ArrayList<Class<?>> pluginsList = new ArrayList<Class<?>>(Arrays.asList(corePluginsList));
        pluginsList.addAll(Arrays.asList(thirdPartyPlugins));

        pluginMap = new HashMap<String, Class<?>>();

        for (int i = 0; i < pluginsList.size(); i++) {
            // If reading the type fails, the class is stored under "", so one failing class can
            // replace another stored under "".
            String type = "";
            try {
                // Each plugin must declare its own static getScreenType. An inherited one is not
                // found by getDeclaredMethod and leads to the "" key.
                Method method = pluginsList.get(i).getDeclaredMethod("getScreenType");
                type = (String) method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pluginMap.put(type, pluginsList.get(i));
        }
        // Put last so "blnk" always maps to the do-nothing plugin, even if a plugin reported that
        // type.
        pluginMap.put("blnk", AUL_PluginNotImplemented.class);
    }

    public AUL_Plugin getCurrentPlugin() {
        return currentPlugin;
    }

    public void setCurrentPlugin(AUL_Plugin currentPlugin) {
        this.currentPlugin = currentPlugin;
    }

    public FragmentManager getFragMgr() {
        return fragMgr;
    }

    public void setFragMgr(FragmentManager fragMgr) {
        this.fragMgr = fragMgr;
    }

    public AUL_Config getSettings() {
        return settings;
    }

    public Class getPluginClass(String screenType) {
        return pluginMap.get(screenType);
    }


}
