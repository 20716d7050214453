/*
 * Hosts several sub-screens as pages of a ViewPager. Unless native navigation is on, it mirrors
 * them as action bar tabs built from each entry's icon file and title; with native navigation the
 * entries become options menu items instead. initConfigList keeps the "sm" entries that have a
 * non-empty title, and that list drives tabs, pages and menu items by shared index. Tab selection
 * and page swipes keep each other in step through onTabSelected and onPageSelected. Some plugin
 * types launch an external action instead of changing page. selectedTab is saved across
 * recreation, and the resume and postResume flags tell the tab callbacks whether a selection came
 * from the user or from resuming.
 */
package com.pribevel.buildit.plugins;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.FragmentTransaction;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_BrandingView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BI_TabBarMenu extends AUL_Plugin implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	private RelativeLayout layout;
	private ViewPager viewPager;
    private ActionBar actionBar;
    private int selectedTab;
    private static String SCREEN_TYPE = "tbm";
    /**
     * Set to the selected tab's position when that tab is unselected; static, so every instance
     * shares it.
     */
    public static int oldPosition = 0;
    private List<AUL_Config> subMenuData;
    private boolean nativeNavigation = isNativeNavigation();
    /**
     * Set by onResume so that the tab callbacks fired by re-selecting the saved tab do not flush
     * the back stack; onTabReselected clears it.
     */
    private boolean resume = false;
    /**
     * Set once a tab has been reselected; after that, recreating the selected page resets its
     * fragment transactions.
     */
    private boolean postResume = false;
    /**
     * Index of the page wrapped with the branding banner; stays 0 unless a tab's plugin reports it
     * can host one, and when several do, the last one wins.
     */
    private int brandingBannerPosition = 0;
    private FragmentActivity currentActivity;
	

    public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
		//Do Nothing.
	}

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	@Override
    public View createView(FragmentActivity activity) {
		// Must be set before activateActionBar, which reads the action bar from this activity.
		this.currentActivity = activity; 
		activateActionBar();
		initConfigList();
		
		layout = new RelativeLayout(activity);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
		                     RelativeLayout.LayoutParams.MATCH_PARENT));
		
        viewPager = new ViewPager(activity);
        viewPager.setAdapter(new TabAdapter(activity));
        viewPager.setOnPageChangeListener(this);
        layout.addView(viewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT));
        
        if(!nativeNavigation){
	        for (int i = 0; i < subMenuData.size(); i++) {
	            AUL_Config tabOnion = subMenuData.get(i);
	            String iconFileName = tabOnion.stringForKey("tbico");
	            String filePath = currentActivity.getFilesDir() + "/" + iconFileName;
	            
	            // TAB LAYOUT
	            LinearLayout tabLayout = new LinearLayout(activity);
	            tabLayout.setOrientation(LinearLayout.HORIZONTAL);
	            tabLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	                     LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	
	            //ICON LAYOUT
	            FrameLayout iconLayout = new FrameLayout(activity);
	            iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	                     LinearLayout.LayoutParams.MATCH_PARENT));
	            
	            // ICON
	            ImageView icon = new ImageView(activity);
	            int actionBarHeight = 0; 
	            TypedValue tv = new TypedValue(); 
	            // The action bar height is only resolved when this plugin has no container; the
	            // icon then gets a third of it, for example 168px gives 56px, otherwise the icon
	            // wraps its content.
	            if (currentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) && getContainer() == null){ 
	                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,currentActivity.getResources().getDisplayMetrics()); 
	            }
	
	            if(actionBarHeight == 0){
	                FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	                         LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	                 icon.setLayoutParams(iconLayoutParams);
	            }else{
	                FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
	                         actionBarHeight/3, Gravity.CENTER);
	                 icon.setLayoutParams(iconLayoutParams);
	            }
	
	            icon.setAdjustViewBounds(true);
	            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            // BitmapFactory.decodeFile returns null for a missing or undecodable file, which
	            // leaves the icon empty.
	            icon.setImageBitmap(BitmapFactory.decodeFile(filePath));
	
	            iconLayout.addView(icon);
	
	            tabLayout.addView(iconLayout);
	            
	            TextView title = new TextView(activity);
	            title.setText(tabOnion.stringForKey("t"));
	            title.setTextColor(Color.WHITE);
	            title.setGravity(Gravity.CENTER);
	            title.setLines(2);
	            title.setEllipsize(TextUtils.TruncateAt.END);
	            
	            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	            titleLayoutParams.leftMargin = 10;
	            
	            title.setLayoutParams(titleLayoutParams);
	            tabLayout.addView(title);
	            
	            Tab tab = actionBar.newTab()
	                    .setCustomView(tabLayout) 
	                    .setTabListener(this);
	
	            // Tabs are added in list order, so a tab's position equals its index in
	            // subMenuData, which onTabSelected relies on.
	            actionBar.addTab(tab);
	            
	            checkBrandingBanner(tabOnion, i);
	           
	        }
        }
	    return layout;
	}

	/**
	 * Looks up canHostBrandingBanner declared directly on the tab's plugin class and invokes it on
	 * an instance from the plugin manager; a missing method or a failed call leaves
	 * brandingBannerPosition unchanged, and a result whose text is "true" sets it to this
	 * position.
	 */
	private void checkBrandingBanner(AUL_Config tabOnion, int position) {
		String screenType = tabOnion.getPluginType();
        
        @SuppressWarnings("rawtypes")
		Class pluginClass = AUL_PluginMgr.getInstance().getPluginClass(screenType);
        if (pluginClass != null) {
        	Method method = null;
            @SuppressWarnings("rawtypes")
			Class[] args = null;
        	
			try {
				method = pluginClass.getDeclaredMethod("canHostBrandingBanner", args);
			} catch (NoSuchMethodException e) {
				// Do Nothing
			}
				
			if (method != null) {
			    Object canHostBrandingBanner = null;
			    boolean canHostBrandingBannerBool = false;
			    try {
			      canHostBrandingBanner = method.invoke(AUL_PluginMgr.getInstance().getPlugin(tabOnion, currentActivity, false));
			      
			    } catch (IllegalAccessException | InvocationTargetException e) {
			    	// Do Nothing
			    }
			    if (canHostBrandingBanner != null) {
			    	canHostBrandingBannerBool = Boolean.valueOf(canHostBrandingBanner.toString());
			    	if (canHostBrandingBannerBool) {
			    		brandingBannerPosition = position;
			    	}
			    }
		
			}
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The saved index is copied aside and written back around setNavigationMode because
		// switching the mode can fire onTabSelected, which overwrites selectedTab.
		createView(getActivity());
		if(!nativeNavigation){
			if(savedInstanceState == null){
				selectedTab = 0;
				AUL_Log.d("BI_TabBarMenu","Saved Instance State null, selected tab is 0");
			}else{
				selectedTab = savedInstanceState.getInt("selectedIndex");
				AUL_Log.d("BI_TabBarMenu","Saved Instance State is not null, selected tab is " + selectedTab);
			}
			
			int index = selectedTab;
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			selectedTab = index;
			actionBar.setSelectedNavigationItem(selectedTab);
		}
        
        setupFrameUi();
        return layout;
	}

	/**
	 * Turns on the action bar and tab-bar orientation in the shared config manager, shows the bar,
	 * and opts into the options menu that native navigation fills.
	 */
	public void activateActionBar(){
		AUL_ConfigMgr.getInstance().setShowActionBar(true);
		AUL_ConfigMgr.getInstance().setTabBarControlsOrientation(true);
        this.showActionBar(true);
        actionBar = currentActivity.getActionBar();
        setHasOptionsMenu(true);
	}
	
	public void initConfigList(){
		final AUL_ConfigArray tabMenus = this.getConfig().arrayForKey("sm");
		subMenuData = new ArrayList<AUL_Config>();
		AUL_Config entry;
        
        int menu_entries = tabMenus.length();
        for (int i = 0; i < menu_entries; i++) {
            entry = tabMenus.getConfigAtIndex(i);
            // Entries with an empty title are dropped, so every index in this class refers to the
            // filtered list, not the raw config array.
            if(!"".equals(entry.stringForKey("t"))){
                subMenuData.add(entry);
            }
        }
	}
	
	@Override
	public void onResume() {
		// Marks the re-selection as coming from resume and restores the saved tab, using the same
		// save-and-restore of selectedTab as onCreateView.
		if(!nativeNavigation){
			resume = true;
	        activateActionBar();
			int index = selectedTab;
			this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        selectedTab = index;
	        this.getActivity().getActionBar().setSelectedNavigationItem(selectedTab);
		}
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectedIndex", selectedTab);
	    super.onSaveInstanceState(outState);
	}

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction doNotUse) {
    	// Tapping the current tab again scrolls its page into view and flushes the back stack,
    	// unless the reselection came from onResume; later page creations then reset their
    	// transactions.
    	selectedTab = tab.getPosition();
       	viewPager.setCurrentItem(selectedTab, true);
       	if(!resume){
       		AUL_PluginMgr.getInstance().flushBackStack();
       	}
       	resume = false;
       	postResume = true;
    }

    
    @Override
    public void onTabSelected(Tab tab, FragmentTransaction doNotUse) {
        // The back stack is flushed only when the user moves to a different tab, not when resume
        // re-selects.
        if (tab.getPosition() != selectedTab && !resume) {
            AUL_PluginMgr.getInstance().flushBackStack();
        }
        String pluginType = subMenuData.get(tab.getPosition()).getPluginType();
        // Action-type entries launch an external action; except for phone dialing, they first
        // re-select the previous tab so the pager stays on the current page.
        if(pluginType.equals(BI_DialPhoneNumberButton.getScreenType())){
         BI_DialPhoneNumberButton.onCallButtonClick(subMenuData.get(tab.getPosition()), currentActivity, true);
        } else if(pluginType.equals(BI_SendEmailButton.getScreenType())){
            actionBar.setSelectedNavigationItem(selectedTab);
            BI_SendEmailButton.onEmailButtonClick(subMenuData.get(tab.getPosition()), currentActivity);
        } else if(pluginType.equals(BI_ShareMenuButton.getScreenType())){
            actionBar.setSelectedNavigationItem(selectedTab);
            BI_ShareMenuButton.onShareButtonClick(currentActivity.getResources(), currentActivity.getString(R.string.app_name), currentActivity);
        } else if(pluginType.equals(BI_OpenURLInExtAppButton.getScreenType())){
            actionBar.setSelectedNavigationItem(selectedTab);
            BI_OpenURLInExtAppButton.onURLClick(subMenuData.get(tab.getPosition()).stringForKey(BI_OpenURLInExtAppButton.getScreenType()), currentActivity);
        } else if(pluginType.equals(BI_OpenAddressInMapsAction.getScreenType()) || pluginType.equals(BI_OpenAddressInMapsButton.getScreenType())){
            actionBar.setSelectedNavigationItem(selectedTab);
            BI_OpenAddressInMapsAction.launchMapIntent(currentActivity, subMenuData.get(tab.getPosition()).stringForKey("mapDestStreetAddress"));
        } else if(pluginType.equals(BI_WebPage.getScreenType())){
        	String url = subMenuData.get(tab.getPosition()).stringForKey("w");
        	// A web entry whose URL ends in the exact text ".mp4", for example ".../clip.mp4",
        	// goes to an external app; ".MP4" or any other URL pages normally.
        	if(url != null && url.length() > 4 && url.substring(url.length()-4).equals(".mp4")){
	        	actionBar.setSelectedNavigationItem(selectedTab);
	            BI_WebPage.throwURLToExternalApp(url,currentActivity);
        	}else{
        		selectedTab = tab.getPosition();
        		viewPager.setCurrentItem(selectedTab, true);
        	}
        } else {
        	selectedTab = tab.getPosition();
        	viewPager.setCurrentItem(selectedTab, true);
        }
    }
    

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction doNotUse) {
    	// Records oldPosition only while the activity and its action bar still exist.
    	if(getActivity() != null && getActivity().getActionBar() != null){
    		if (tab.getPosition() == selectedTab) {
	    		oldPosition = tab.getPosition();
	        }
    	}
    }
    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// With native navigation, each entry becomes a menu item with its title and an icon loaded
    	// from the files directory.
    	if(nativeNavigation){
	        for (int i = 0; i < subMenuData.size(); i++) {
	            AUL_Config tabOnion = subMenuData.get(i);
	            String iconFileName = tabOnion.stringForKey("tbico");
	            String filePath = getActivity().getFilesDir() + "/" + iconFileName;
	            menu.add(Menu.NONE, Menu.NONE, Menu.NONE, tabOnion.stringForKey("t")).setIcon(Drawable.createFromPath(filePath)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        }
    	}
        super.onCreateOptionsMenu(menu, inflater);
    }
    

    /**
     * Creates one page per filtered entry by building that entry's plugin view, wrapping the
     * branding-banner page in an extra layout.
     */
    private class TabAdapter extends PagerAdapter {

        private FragmentActivity activity;

        public TabAdapter(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return subMenuData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	
        	AUL_Plugin plugin = getPlugin(position, activity);
        	// A content-server-file plugin gets the pager as its container before its view is
        	// created.
        	if(subMenuData.get(position).getPluginType().equals(BI_LoadContentServerFile.getScreenType())){
        		plugin.setContainer(container);
        	}
        	
        	View view;
        	
        	// The banner page wraps the plugin in a RelativeLayout with generated ids, adds the
        	// banner first, then places the plugin view above it.
        	if(position == brandingBannerPosition){
        		view = new RelativeLayout(activity);
        		view.setId(AUL_PluginMgr.getInstance().getLayoutId());
        		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                plugin.setContainer(view);
                
                View brandingView = new AUL_BrandingView(activity);
                brandingView.setId(AUL_PluginMgr.getInstance().getLayoutId());
                ((RelativeLayout) view).addView(brandingView);
                
                View v = plugin.createView(activity);
                RelativeLayout.LayoutParams vLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                vLayoutParams.addRule(RelativeLayout.ABOVE, brandingView.getId());
                ((RelativeLayout) view).addView(v, vLayoutParams);
        		
        	} else {
        		view = plugin.createView(activity);
        	}
        	
            container.addView(view, 0);
            // After a reselection, recreating the currently selected page resets its fragment
            // transactions against the new view's id.
            if (postResume) {
	            if (selectedTab == position) {
	            	AUL_PluginMgr.getInstance().resetTransactionsOnRotation(activity, view.getId());
	            	
	            }
        	}
            
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    
    public AUL_Plugin getPlugin(int position, FragmentActivity activity) {
    	// Plugins get the application context, and the final true argument differs from the false
    	// used when checking for a banner.
    	return AUL_PluginMgr.getInstance().getPlugin(subMenuData.get(position), activity.getApplicationContext(), true);
    }

    
	@Override
	public void onPageScrollStateChanged(int state) {
		// Do Nothing.
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do Nothing.
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab bar in step with swipes; selecting the tab then runs onTabSelected for
		// that position.
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public boolean canHostBrandingBanner() {
		// Reports that this menu cannot host the banner when it is itself nested as a tab.
		return false;
	}

}
