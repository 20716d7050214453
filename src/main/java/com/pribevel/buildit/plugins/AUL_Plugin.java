/*
 * Base support Fragment for configurable screens, where each instance is driven by an AUL_Config
 * that comes from setConfig, from saved instance state, or from the hosting AUL_ViewHostActivity.
 * Static methods walk a config tree (the config itself, its header and footer, and nested "sm"
 * sub-menus), queue every referenced image for download, and then reflectively call each plugin
 * class's own static getContentFiles. Subclasses build their UI in createView and call
 * setupFrameUi, which applies the status bar, window background, action bar and orientation
 * settings from AUL_ConfigMgr. The background and status bar are applied at most once per attach,
 * because onAttach resets their two flags. setMenuButtonsOnClickListener wires menu cells either
 * to direct action handlers or to debounced fragment transactions started through AUL_PluginMgr.
 */
package com.pribevel.buildit.plugins;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_Metrics;
import com.pribevel.buildit.widgets.AUL_LegalFragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is the base class for all custom plugins. It extends the support
 * Fragment.
 */
public abstract class AUL_Plugin extends Fragment {

	/**
	 * Field lookup values
	 */
	public static final String TITLE = "t";
	public static final String SUB_MENU = "sm";
	public static final String SCREEN_ID = "ID";
	public static final String SCREEN_PASSWORD = "spw";
	public static final String VIEW_ORIENTATION = "vOr";
	public static final String SERVER_CONTENT_FILE = "f";
	public static final String HIDE_PAGE = "hide";
	public static final String LANDSCAPE_ENABLED = "lndscp";
	public static final String SCREEN_TYPE = "st";
	public static final String SHOW_NAV_BAR = "shwNavBr";
	public static final String SHOW_SCROLL_BAR = "shwScrlBr";
	public static final String CUSTOM_ICON_FILE_NAME = "cusico";
	public static final String STOCK_BACKGROUND_IMAGE_FILE_NAME = "SCbgImg";
	public static final String STOCK_CONTENT_BACKGROUND_IMAGE_LANDSCAPE_FILE_NAME = "SCbgLndscpImg";
	public static final String BACKGROUND_IMAGE_FILE_NAME = "bgFile";
	public static final String BACKGROUND_IMAGE_LANDSCAPE_FILE_NAME = "bgLndscpFile";
	public static final String KEY_SBIMG = "SBImg";
	public static final String KEY_TB_ICON = "tbico";
	/**
	 * This is the same key string as SUB_MENU, so both constants address the same config entry.
	 */
	public static final String TABLE_VIEW_SUB_MENU_CONFIG = "sm";
	public static final String KEY_HEADER_FOOTER_HEIGHT = "headerFooterHeight";
	public static final String SCREEN_HEADER_CONFIG = "scHdr";
	public static final String SCREEN_FOOTER_CONFIG = "scFtr";
	public static final String ICON_CUSTOM_BACKGROUND_TILED_IMAGE = "icoCusBGTileImg";
	public static final String SCREEN_PASSWORD_BACKGROUND_IMAGE_FILE_NAME = "spwBgImg";

	public static final int ACTIVITY_ID_SELECT_PHOTO = 100;
	public static final int ACTIVITY_ID_TAKE_PHOTO = 101;

	/**
	 * This is the fraction of the manager's screen height used for headers and footers when no
	 * custom height is set; for example, with a height of 1280 the result is (int)(1280 * 0.08) =
	 * 102 pixels.
	 */
	public static final double HEADER_FOOTER_HEIGHT_PERCENTAGE = 0.08;
	public static final float WEIGHT_ONE = 1;

	/**
	 * Remember the actual instance identifier for this plugin in the case its
	 * type is multi-instance and multi-calling. Example, text
	 */
	protected static String screenType = "";
	
	protected boolean showActionBar = false;
	/**
	 * This value is read from the config manager once, when the fragment is constructed, so
	 * isNativeNavigation does not see later changes, whereas setupFrameUi reads the manager's
	 * setting afresh.
	 */
	private boolean nativeNavigation = AUL_ConfigMgr.getInstance()
			.isNativeNavigation();

	/**
	 * This flag only ever goes from false to true, through setRetained; nothing in this class
	 * clears it.
	 */
	private boolean retained = false;

	/**
	 * Debounce flag for launchIntent: true for about 250 ms after a launch so double taps start
	 * only one transaction. It is written from a background thread, so it is volatile.
	 */
	protected volatile boolean clickLimiter = false;

	// The container to host the plug in. Typically a RelativeLayout, but it
	// really doesnt matter to the implemented plug ins what it is
	protected View container;

	protected AUL_Plugin parentPlugin;

	/**
	 * Lazily filled from the host activity by getConfig() when neither setConfig() nor a restore in
	 * onCreate() set it.
	 */
	private AUL_Config onion;

	/** Values extracted from the Canvas Size and Position Attribute of each icon's plugin type. **/
	protected String canvasX, canvasY, canvasHeight, canvasWidth;
	
	/** Keep track of the current button tags for menu buttons **/
	private int currentTag = -1;

	/** Abstract methods a plugin must implement **/
	public abstract View createView(FragmentActivity activity);
	public abstract boolean canHostBrandingBanner();

	/**
	 * These two flags make setBackgroundColor and showStatusBar act only on their first call after
	 * each onAttach.
	 */
	private boolean backgroundColourSet = false;
	private boolean showStatusBarSet = false;

	/**
	 * Each of the eight keys read below is queued only when its value is non-empty. Plain files go
	 * through addFile, while the status bar, toolbar and stock background images go through
	 * addStockIcon with their config key passed along. Because equals is called directly on each
	 * value, this relies on stringForKey returning a non-null string for absent keys.
	 */
	public static void getBaseContentFiles(AUL_Config onion,
			AUL_ConfigMgr configMgr) {

		String value;

		value = onion.stringForKey(AUL_Plugin.BACKGROUND_IMAGE_FILE_NAME);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addFile(value);

		}

		value = onion
				.stringForKey(AUL_Plugin.BACKGROUND_IMAGE_LANDSCAPE_FILE_NAME);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addFile(value);

		}

		value = onion.stringForKey(AUL_Plugin.CUSTOM_ICON_FILE_NAME);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addFile(value);

		}

		value = onion.stringForKey(AUL_Plugin.KEY_SBIMG);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addStockIcon(value, AUL_Plugin.KEY_SBIMG);

		}

		value = onion.stringForKey(AUL_Plugin.KEY_TB_ICON);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addStockIcon(value, AUL_Plugin.KEY_TB_ICON);

		}

		value = onion
				.stringForKey(AUL_Plugin.SCREEN_PASSWORD_BACKGROUND_IMAGE_FILE_NAME);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addFile(value);
		}

		value = onion
				.stringForKey(AUL_Plugin.ICON_CUSTOM_BACKGROUND_TILED_IMAGE);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addFile(value);

		}

		value = onion.stringForKey(AUL_Plugin.STOCK_BACKGROUND_IMAGE_FILE_NAME);
		if (!value.equals("")) {
			configMgr.getUDM().getDlQue().addStockIcon(value, AUL_Plugin.STOCK_BACKGROUND_IMAGE_FILE_NAME);

		}

		// Header and footer are complete configs of their own, so they are walked recursively,
		// including their sub-menus and their own header or footer entries.
		AUL_Config headerOnion = onion
				.configForKey(AUL_Plugin.SCREEN_HEADER_CONFIG);
		if (headerOnion != null) {
			invokeGetContentFileSM(headerOnion, configMgr);
		}

		AUL_Config footerOnion = onion
				.configForKey(AUL_Plugin.SCREEN_FOOTER_CONFIG);
		if (footerOnion != null) {
			invokeGetContentFileSM(footerOnion, configMgr);
		}

	}

	/**
	 * The walk is depth-first: first this config's own files are queued, then each non-null entry
	 * of its "sm" array is handled the same way. For example, a header with two sub-menus, one of
	 * which has a sub-menu of its own, results in four invokeGetContentFile calls.
	 */
	public static void invokeGetContentFileSM(AUL_Config onion,
			AUL_ConfigMgr configMgr) {

		invokeGetContentFile(onion, configMgr);

		AUL_ConfigArray subMenuOnions = onion.arrayForKey(AUL_Plugin.SUB_MENU);

		if (subMenuOnions != null && (subMenuOnions.length() > 0)) {
			for (int i = 0; i < subMenuOnions.length(); i++) {
				AUL_Config subMenuOnion = subMenuOnions.getConfigAtIndex(i);
				if (subMenuOnion != null) {
					invokeGetContentFileSM(subMenuOnion, configMgr);
				}
			}
		}

	}

	/**
	 * Queues the base files, then finds the plugin class registered for the config's "st" type and
	 * invokes its static getContentFiles(AUL_Config, AUL_ConfigMgr). Class.getMethod also finds
	 * public static methods inherited from superclasses, so a subclass that declares no version of
	 * its own resolves to the empty one in this class. Reflection failures are logged rather than
	 * rethrown, so one bad entry does not stop the rest of the walk.
	 */
	public static void invokeGetContentFile(AUL_Config onion,
			AUL_ConfigMgr configMgr) {

		getBaseContentFiles(onion, configMgr);

		// This local variable shadows the static screenType field. When typeLookup returns null,
		// only the base files are queued.
		String screenType = onion.stringForKey(AUL_Plugin.SCREEN_TYPE);
		Class<?> pluginClass = AUL_PluginMgr.getInstance().typeLookup(
				screenType);
		if (pluginClass != null) {
			try {
				Method method = pluginClass.getMethod("getContentFiles",
						AUL_Config.class, AUL_ConfigMgr.class);
				try {
					// A null receiver is passed because the looked-up method is static.
					method.invoke(null, new Object[] { onion, configMgr });
				} catch (IllegalAccessException e) {
					AUL_Log.e("udm",
							"Unable to call method getBaseContentFiles(Config, String):",
							e);
				} catch (InvocationTargetException e) {
					AUL_Log.e("udm",
							"Unable to call method getBaseContentFiles(Config, String):",
							e);
				}
			} catch (NoSuchMethodException e) {
				AUL_Log.e("udm",
						"Method getBaseContentFiles(Config, String) does not exist:",
						e);
			}
		}

	}

	// Plugins declare their own static version, which is looked up by reflection
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {}

	/**
	 * Returns the value of the static field, which is shared by every instance; nothing in this
	 * file assigns it beyond its empty initial value.
	 */
	public static String getScreenType() {
		return AUL_Plugin.screenType;
	}

	/**
	 * Plugins can be configured with a AUL_Config.
	 * 
	 * @param config
	 */
	public void setConfig(AUL_Config config) {

		// Call this before the config is needed; otherwise getConfig falls back to the host
		// activity's config.
		onion = config;

	}

	/**
	 * The config is filled lazily from the host. This requires the fragment to be attached to an
	 * AUL_ViewHostActivity: with no activity the call fails, and with another activity type the
	 * cast throws ClassCastException.
	 */
	public AUL_Config getConfig() {

		if (onion == null) {
			onion = ((AUL_ViewHostActivity)getActivity()).getOnion();
		}
		return onion;
	}

	/**
	 * A plugin restored after its activity was recreated gets back the config it was shown
	 * with, saved in onSaveInstanceState; else getConfig() would fall back to the page's config.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "PluginOnion" key must match the one written in onSaveInstanceState. The string made
		// by toString is parsed back by the AUL_Config constructor. If parsing fails, the error is
		// printed and onion stays null, so getConfig falls back to the host's config.
		if (savedInstanceState != null && savedInstanceState.getString("PluginOnion") != null) {
			try {
				onion = new AUL_Config(savedInstanceState.getString("PluginOnion"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (onion != null) {
			outState.putString("PluginOnion", onion.toString());
		}
	}

	public void setRetained() {
		retained = true;
	}

	public boolean isRetained() {
		return retained;
	}

	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// Both flags are reset so that the window of a newly attached activity receives the
		// background colour and status bar setting again.
		backgroundColourSet = false;
		showStatusBarSet = false; // Reset this flag now that we have the activity context
	
		
	}

	/**
	 * The steps run in this order: status bar, window background, action bar, and then orientation
	 * taken from this plugin's own config. The fragment must be attached, since every step calls
	 * getActivity().
	 */
	protected void setupFrameUi() {

		AUL_ConfigMgr configMgr = AUL_ConfigMgr.getInstance();

		// Show or clear the notification bar
		showStatusBar(configMgr.getShowStatusBar());
		int bgCol = configMgr.getColourBackground();
		setBackgroundColor(bgCol);
		nativeActionBarSetup(configMgr.isNativeNavigation());
		
		checkPluginOrientationAndRotate(getActivity());

	}

	/**
	 * Only the first call after attach takes effect. Later calls are ignored, even with a
	 * different value, until the next onAttach. FLAG_FULLSCREEN hides the status bar, and clearing
	 * it shows the bar again.
	 */
	protected void showStatusBar(boolean show) {

		if (showStatusBarSet == false) {
			if (show) {
				getActivity().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {

				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			showStatusBarSet = true;
		}
	}

	/**
	 * If the activity has no action bar, getActionBar() returns null; the resulting
	 * NullPointerException is caught and logged instead of being thrown.
	 */
	protected void showActionBar(boolean show) {
		
		try {
			if (show) {
				getActivity().getActionBar().show();
			} else {
				getActivity().getActionBar().hide();
			}
		} catch (NullPointerException npe) {
			AUL_Log.e("Plugin", "No Action Bar", npe);
		}
		
	}

	protected void setBackgroundColor(int r, int g, int b) {

		// Color.rgb packs the three channels into an opaque ARGB int, so (255, 0, 0) becomes
		// 0xFFFF0000. The result then passes the same once-per-attach guard.
		int col = Color.rgb(r, g, b);
		setBackgroundColor(col);

	}

	protected void setBackgroundColor(int bgColour) {

		if (backgroundColourSet == false) {

			getActivity().getWindow().getDecorView()
					.setBackgroundColor(bgColour);

			backgroundColourSet = true;

		}
	}

	/**
	 * The home icon and title are shown only with native navigation, which also turns on the
	 * options menu so that onOptionsItemSelected receives item clicks. Without native navigation
	 * the bar switches to tab navigation mode. The home button is enabled in both cases.
	 */
	protected void nativeActionBarSetup(boolean nativeNavigation) {

		ActionBar ab = getActivity().getActionBar();

		// Show or clear the action bar based on the admin tool setting
		showActionBar(AUL_ConfigMgr.getInstance().isShowActionBar());

		ab.setDisplayShowHomeEnabled(nativeNavigation);
		ab.setDisplayShowTitleEnabled(nativeNavigation);

		if (nativeNavigation) {

			this.setHasOptionsMenu(true);
			this.setHomeButtonEnabled(ab);

		} else {

			// With native navigation off, still turn on the home button since
			// this is what makes it clickable
			setHomeButtonEnabled(ab);

			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}

	}

	public void setHomeButtonEnabled(ActionBar ab) {
		// ActionBar.setHomeButtonEnabled exists from API 14 onward, so on older devices the call
		// is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ab.setHomeButtonEnabled(true);
		}
	}

	public String printOnion() {
		String ret = "Onion is NULL";
		if (onion != null) {
			ret = onion.toString();
		}
		return ret;
	}

	public boolean onSelected() {
		return false;
	}

	public boolean isNativeNavigation() {
		return nativeNavigation;
	}

	public void onReselected() {
		// default does nothing
	}

	public void restore() {
		// Default is to do nothing
	}

	/**
	 * Plugin's can have the 'vOr' value of their configuration which will tell
	 * the plugin what orientation it is allowed to work in.
	 */
	public void checkPluginOrientationAndRotate(Activity activity) {
		// The config's vOr codes and the manager's orientation codes differ. vOr 1 maps to sensor
		// (manager 0), vOr 3 to landscape (manager 2), and vOr 2 to portrait (manager 1). Any
		// other value stores getPluginDefaultOrientationMode() unchanged and maps it 2 to
		// landscape, 0 to sensor, and anything else to portrait. The config is read even when
		// activity is null, but nothing is applied in that case.
		int orientationMode = getConfig().intForKey(AUL_Plugin.VIEW_ORIENTATION);

		if (activity != null) {
			if (orientationMode == 1) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				AUL_ConfigMgr.getInstance().setOrientation(0);
			} else if (orientationMode == 3) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				AUL_ConfigMgr.getInstance().setOrientation(2);
			} else if (orientationMode == 2) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				AUL_ConfigMgr.getInstance().setOrientation(1);
			} else {

				AUL_ConfigMgr.getInstance().setOrientation(
						getPluginDefaultOrientationMode());

				if (getPluginDefaultOrientationMode() == 2) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (getPluginDefaultOrientationMode() == 0) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

			}
		}
	}

	/**
	 * Override this in a plugin to change the orientation mode used when the
	 * configuration specifies the default orientation.
	 * 
	 * @return
	 */
	protected int getPluginDefaultOrientationMode() {
		// In the manager's codes used above, 1 means portrait, so the base default locks the
		// screen to portrait.
		return 1;
	}

	/**
	 * Plugin's can have the 'lndscp' value of their configuration set to true
	 * to allow them to use landscape.
	 */
	public boolean canUseLandscape() {
		// Only the exact string "true" enables landscape, so "TRUE" or "1" give false. A
		// NullPointerException, for example from a null config, is logged and also gives false.
		try {
			String landscape = getConfig().stringForKey(
					AUL_Plugin.LANDSCAPE_ENABLED);
			if ("true".equals(landscape)) {
				return true;
			}
		} catch (NullPointerException npe) {
			AUL_Log.e("Plugin", "No landscape value", npe);
		}
		return false;
	}

	/**
	 * The cell's plugin type selects the handler, and the first matching branch wins. Action types
	 * (share, dial, Skype, email, external URL, maps, pop-up, and YouTube embed pages) act
	 * directly on click. Tab-bar menus and every other type launch a fragment into the container
	 * through launchIntent, with the tag screenType + (startingId + button index).
	 */
	public void setMenuButtonsOnClickListener(final AUL_Config cellData,
			FragmentActivity currentActivity, View view, View container,
			final int startingId, final String screenType) {

		if (cellData.getPluginType().equals(BI_ShareMenuButton.getScreenType())) {
			final Resources resources = currentActivity.getResources();
			final Activity activity = currentActivity;
			final String appName = currentActivity.getString(R.string.app_name);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BI_ShareMenuButton.onShareButtonClick(resources, appName,
							activity);
				}
			});

		} else if (cellData.getPluginType().equals(
				BI_DialPhoneNumberButton.getScreenType())) {

			final FragmentActivity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					BI_DialPhoneNumberButton.onCallButtonClick(cellData,
							activity, false);
				}
			});

		} else if (cellData.getPluginType().equals(
				BI_CallOnSkypeButton.getScreenType())) {

			final Activity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					BI_CallOnSkypeButton.onSkypeButtonClick(cellData, activity);

				}
			});
		} else if (cellData.getPluginType().equals(
				BI_SendEmailButton.getScreenType())) {

			final Activity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					BI_SendEmailButton.onEmailButtonClick(cellData, activity);
				}
			});

		} else if (cellData.getPluginType().equals(
				BI_OpenURLInExtAppButton.getScreenType())) {

			final Activity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The URL is read from the cell under a key equal to this button type's screen
					// type string.
					BI_OpenURLInExtAppButton.onURLClick(cellData
							.stringForKey(BI_OpenURLInExtAppButton
									.getScreenType()), activity);
				}
			});

		} else if (cellData.getPluginType().equals(
				BI_OpenAddressInMapsAction.getScreenType())) {

			final Activity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					BI_OpenAddressInMapsAction.launchMapIntent(activity,
							cellData.stringForKey("mapDestStreetAddress"));
				}
			});

		} else if (cellData.getPluginType().equals(
				BI_OpenAddressInMapsButton.getScreenType())) {

			final Activity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Both map types share the same handler and read the same
					// "mapDestStreetAddress" key.
					BI_OpenAddressInMapsAction.launchMapIntent(activity,
							cellData.stringForKey("mapDestStreetAddress"));

				}
			});

		} else if (cellData.getPluginType().equals(
				BI_PopUpMessage.getScreenType())) {

			final FragmentActivity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					BI_PopUpMessage.generatePopUp(activity, cellData);
				}
			});

		} else if (cellData.getPluginType().equals(
				BI_TabBarMenu.getScreenType())) {

			final FragmentActivity activity = currentActivity;
			final View layout = container;
			final int idStart = startingId;
			final String st = screenType;
			// currentTag counts the buttons wired through this branch and the default branch,
			// starting from -1. For example, with screenType "x" and startingId 10, the first
			// button gets the tag "x10" and the second "x11"; the parentheses make the ids add
			// before concatenation.
			currentTag++;
			final int curTag = currentTag;
			
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Exclude empty button
					if (!cellData.getPluginType().trim().equals("blnk")) {
						// Passing true asks the manager to clear the back stack for tab-bar
						// navigation.
						launchIntent(activity, cellData, layout.getId(),
								true, st + (idStart + curTag), true);
					}
				}
			});
		} else if (cellData.getPluginType().equals(BI_WebPage.getScreenType())
				&& (cellData.stringForKey("w")
						.startsWith("http://www.youtube.com/embed/") || cellData
						.stringForKey("w").startsWith(
								"https://www.youtube.com/embed/"))) {
			// The video id is the text after the last slash. A value ending in /embed/abc123 gives
			// abc123 and the URI vnd.youtube:abc123, which is handed to an external app.
			String tempUrl = cellData.stringForKey("w");
			String videoID = tempUrl.substring(tempUrl.lastIndexOf("/")+1);
			final String url = "vnd.youtube:" + videoID;
			final FragmentActivity activity = currentActivity;
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(activity, "Opening video...", Toast.LENGTH_SHORT).show();
					BI_WebPage.throwURLToExternalApp(url, activity);
				}
			});
		} else {

			/**
			 * All other plugins launch their plugin using a fragment
			 * transaction, passing the id of the container view.
			 */
			final FragmentActivity activity = currentActivity;
			final View layout = container;
			final int idStart = startingId;
			final String st = screenType;
			currentTag++;
			final int curTag = currentTag;
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Exclude empty button
					if (!cellData.getPluginType().trim().equals("blnk")) {
						// Passing false keeps the back stack, so Back returns to this menu.
						launchIntent(activity, cellData, layout.getId(), false,
								st + (idStart + curTag), true);
					}
				}
			});
		}
	}

	/**
	 * Launch the standard type
	 */
	protected void launchIntent(FragmentActivity activity,
			AUL_Config cellData, int containerId, boolean clearBackstack,
			String tag, boolean usePasswordProtection) {

		// If not click blocked,
		if (!clickLimiter) {

			// The debounce flag is per instance, so separate plugins do not block each other. It
			// is set after the transaction starts and is cleared 250 ms later on a background
			// thread; the finally block clears it even if the sleep is interrupted.
			AUL_PluginMgr.getInstance().startStandardIconTransaction(activity,
					cellData, containerId, clearBackstack, tag,
					usePasswordProtection);
			clickLimiter = true;

			// Unblock the clicking on the thread
			Thread unblockClickThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						clickLimiter = false;
					}
				}
			};
			unblockClickThread.start();
		}
	}

	/**
	 * Launch the standard type
	 */
	protected void launchIntent(FragmentActivity activity, AUL_Plugin plugin,
			int containerId, boolean clearBackstack, String tag) {

		// If not click blocked,
		if (!clickLimiter) {

			// Maps the boolean onto the manager's back-stack constants: true clears everything,
			// false clears nothing.
			int clearBackstackInt = AUL_PluginMgr.BACK_STACK_CLEAR_NONE;

			if (clearBackstack) {
				clearBackstackInt = AUL_PluginMgr.BACK_STACK_CLEAR_ALL;
			}
			AUL_PluginMgr.getInstance().startStandardIconTransaction(activity,
					plugin, containerId, clearBackstackInt, tag);
			clickLimiter = true;

			// Unblock the clicking on the thread
			Thread unblockClickThread = new Thread() {
				public void run() {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						clickLimiter = false;
					}
				}
			};
			unblockClickThread.start();
		}
	}

	/**
	 * Empty on purpose: no menu items are inflated here, but the method must exist for
	 * setHasOptionsMenu(true).
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;
		// The Legal item opens AUL_LegalFragment as a dialog tagged "Legal". Every other item is
		// passed to the superclass.
		if (R.id.Legal == item.getItemId()) {
			DialogFragment legal = new AUL_LegalFragment();
			legal.show(getActivity().getSupportFragmentManager(), "Legal");
			ret =  true;
		}

		if (ret != true) {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Adds the configured screen header to the container and returns the id
	 * of its layout, or -1 if there is no header.
	 * @param activity 
	 */
	protected int addHeader(FragmentActivity activity, RelativeLayout container) {

		// Builds the header plugin through the manager, wraps its view in a new RelativeLayout
		// with a generated id, and pins that layout to the top of the container. The returned id
		// lets callers place content below the header; -1 means no header is configured.
		int sHID = -1;
		AUL_Plugin headerPlugin;
		AUL_Config headerOnion = getConfig().configForKey(
				AUL_Plugin.SCREEN_HEADER_CONFIG);
		if (headerOnion != null) {

			headerPlugin = AUL_PluginMgr.getInstance().getPlugin(headerOnion,
					activity.getApplicationContext(), true);
			// The header plugin is given the outer container, not the wrapper layout created
			// below.
			headerPlugin.setContainer(container);

			RelativeLayout screenHeaderLayout = new RelativeLayout(activity);
			screenHeaderLayout.setId(AUL_PluginMgr.getInstance()
					.getLayoutId());
			int customHeightPixels = getConfig().intForKey(
					AUL_Plugin.KEY_HEADER_FOOTER_HEIGHT);
			int height;

			// A custom height of 0 falls back to 8% of the manager's height; otherwise the
			// configured value is converted with dpiToPixels. Header and footer read the same key,
			// so they get the same height.
			if (customHeightPixels == 0) {
				height = (int) (AUL_ConfigMgr.getInstance().getHeight(activity) * AUL_Plugin.HEADER_FOOTER_HEIGHT_PERCENTAGE);
			} else {
				height = AUL_Metrics.dpiToPixels(customHeightPixels, activity);
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			screenHeaderLayout.setLayoutParams(lp);
			screenHeaderLayout.addView(headerPlugin.createView(activity));
			container.addView(screenHeaderLayout);

			sHID = screenHeaderLayout.getId();
		}

		return sHID;
	}

	/**
	 * Adds the configured screen footer to the container and returns the id
	 * of its layout, or -1 if there is no footer.
	 * @param activity 
	 */
	protected int addFooter(FragmentActivity activity, RelativeLayout container) {

		// Works like addHeader, but the wrapper is pinned to the bottom. The returned id lets
		// content sit above the footer, and -1 means no footer is configured.
		int sFID = -1;
		AUL_Plugin footerPlugin;
		AUL_Config footerOnion = getConfig().configForKey(
				AUL_Plugin.SCREEN_FOOTER_CONFIG);
		if (footerOnion != null) {
			footerPlugin = AUL_PluginMgr.getInstance().getPlugin(footerOnion,
					activity.getApplicationContext(), true);
			footerPlugin.setContainer(container);

			RelativeLayout screenFooterLayout = new RelativeLayout(activity);
			screenFooterLayout.setId(AUL_PluginMgr.getInstance()
					.getLayoutId());
			int customHeightPixels = getConfig().intForKey(
					AUL_Plugin.KEY_HEADER_FOOTER_HEIGHT);
			int height;

			if (customHeightPixels == 0) {
				height = (int) (AUL_ConfigMgr.getInstance().getHeight(activity) * AUL_Plugin.HEADER_FOOTER_HEIGHT_PERCENTAGE);
			} else {
				height = AUL_Metrics.dpiToPixels(customHeightPixels, activity);
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			screenFooterLayout.setLayoutParams(lp);
			screenFooterLayout.addView(footerPlugin.createView(activity));
			container.addView(screenFooterLayout);

			sFID = screenFooterLayout.getId();
		}

		return sFID;

	}

	/**
	 * Clears out the child fragment manager field via reflection when the
	 * fragment is detached.
	 */
	@Override
	public void onDetach() {
	    // After the normal detach, reflection sets the support Fragment's private
	    // mChildFragmentManager field to null. If that field does not exist, onDetach throws a
	    // RuntimeException.
	    super.onDetach();
	    try {
	        Field childFragmentManagerField = Fragment.class
	                      .getDeclaredField("mChildFragmentManager");
	        childFragmentManagerField.setAccessible(true);
	        childFragmentManagerField.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }

	}
	
	/**
	 * Canvas values are kept as strings exactly as they are set; this class does not parse them.
	 */
	public String getCanvasX() {
		return canvasX;
	}

	public void setCanvasX(String canvasX) {
		this.canvasX = canvasX;
	}

	public String getCanvasY() {
		return canvasY;
	}

	public void setCanvasY(String canvasY) {
		this.canvasY = canvasY;
	}

	public String getCanvasHeight() {
		return canvasHeight;
	}

	public void setCanvasHeight(String canvasHeight) {
		this.canvasHeight = canvasHeight;
	}

	public String getCanvasWidth() {
		return canvasWidth;
	}

	public void setCanvasWidth(String canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public AUL_Plugin getParentPlugin() {
		return parentPlugin;
	}

	public void setParentPlugin(AUL_Plugin parentPlugin) {
		this.parentPlugin = parentPlugin;
	}

}
