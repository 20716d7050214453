/*
 * Draws a screen of image buttons placed freely over an optional background image. Each button's
 * position and size are read from config in a 768 by 1024 reference space and scaled to the
 * device. createView picks one of two scaling schemes depending on whether the parent plugin is a
 * blank canvas, halves the height inside a split screen, and chooses landscape or portrait
 * coordinates per button. startingId carries the layout id: onCreateView takes it from the plugin
 * manager or from saved state, createView gives it to the root and then advances it, and
 * onSaveInstanceState stores the root's id back.
 */
package com.pribevel.buildit.plugins;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.widgets.AUL_Background;

public class BI_CustomLayoutButtonMenu extends AUL_Plugin
{
    private FragmentActivity currentActivity;
    private RelativeLayout fragmentLayout;
    private AUL_PluginMgr pluginMgr;
    /**
     * -2 marks an id not yet assigned; createView then fetches one from the plugin manager.
     */
    private int startingId = -2;
    private static final String SCREEN_TYPE = "clbm";
    /**
     * Bundle key under which the root layout's id survives recreation.
     */
    private static final String STARTING_ID = SCREEN_TYPE + "-startingId";

    /**
     * Per-button config keys; the "l" variants hold the landscape coordinates.
     */
    private static final String KEY_BUTTON_POSITION_X = "bx";
    private static final String KEY_BUTTON_POSITION_Y = "by";
    private static final String KEY_BUTTON_SIZE_WIDTH = "bw";
    private static final String KEY_BUTTON_SIZE_HEIGHT = "bh";
    private static final String KEY_BUTTON_LANDSCAPE_POSITION_X = "blx";
    private static final String KEY_BUTTON_LANDSCAPE_POSITION_Y = "bly";
    private static final String KEY_BUTTON_LANDSCAPE_SIZE_WIDTH = "blw";
    private static final String KEY_BUTTON_LANDSCAPE_SIZE_HEIGHT = "blh";


    public static String getScreenType()
    {
        return SCREEN_TYPE;

    }
    public static void getContentFiles(AUL_Config config, AUL_ConfigMgr mgr)
    {
    }

    @Override
    public View createView(FragmentActivity currentActivity)
    {
    	// scaleW maps reference x and width, scaleHIncTab maps height, and scaleHDecTab maps y.
    	// heightTab is the action bar height in pixels, and stays 0 if the theme does not resolve
    	// one.
    	float scaleW = 0; 
		float scaleHIncTab = 0;
		float scaleHDecTab = 0;
		int heightTab = 0;
		
    	AUL_ConfigMgr configMgr = AUL_ConfigMgr.getInstance();

    	// Only needed when createView is reached without onCreateView having set an id.
    	if(startingId == -2)
    	{
    		AUL_PluginMgr pluginMgr = AUL_PluginMgr.getInstance();
    		startingId = pluginMgr.getLayoutId();
    	}

    	fragmentLayout = new RelativeLayout(currentActivity);

    	// Outside a blank canvas, the root becomes clickable through an empty listener and
    	// receives the admin touch listener.
    	if (getParentPlugin() == null || !getParentPlugin().getConfig().getPluginType().equals(BI_BlankCanvas.getScreenType()))
    	{
    		fragmentLayout.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
	
    			}
    		});
    		
    		fragmentLayout.setOnTouchListener(new AUL_AdminTouchListener(currentActivity));
    	}

        fragmentLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        fragmentLayout.setId(startingId);

        // The global background colour is applied with no parent, or when the parent has no bgFile
        // and is not a blank canvas. Otherwise the parent's own background is left to show.
        if (getParentPlugin() == null || (getParentPlugin().getConfig().stringForKey("bgFile").equals("") && !getParentPlugin().getConfig().getPluginType().equals(BI_BlankCanvas.getScreenType())))
        {
	        fragmentLayout.setBackgroundColor(AUL_ConfigMgr.getInstance().getColourBackground());
        }
        
        // Advanced after the root takes its id, so the id passed to the button click handlers is
        // one past the root's.
        startingId++;

        // Resets the inherited clickLimiter flag each time the view is rebuilt.
        clickLimiter = false;
        
        AUL_Background bg = new AUL_Background(currentActivity, this.getConfig().intForKey("bgFileScaleProportional"));
        // bgFile names a file relative to the app's files directory.
        bg.setImageBitmap(currentActivity.getFilesDir()+"/"+this.getConfig().stringForKey("bgFile"), currentActivity);
        fragmentLayout.addView(bg);
        
        float screenWidth = configMgr.getWidth(currentActivity);
        float screenHeight = configMgr.getHeight(currentActivity);
        
        if (getParentPlugin() != null && getParentPlugin().getConfig().getPluginType().equals(BI_SplitScreen.getScreenType()))
        {
        	// Inside a split screen this plugin gets half the screen height.
        	screenHeight = (screenHeight/2);
        }

        // Button positions and sizes are given for a 768x1024 reference layout
        if (getParentPlugin() != null && getParentPlugin().getConfig().getPluginType().equals(BI_BlankCanvas.getScreenType()))
        {
	        TypedValue tv = new TypedValue();
	        if (currentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	        {
	            heightTab = TypedValue.complexToDimensionPixelSize(tv.data,currentActivity.getResources().getDisplayMetrics());
	        }
	        
        	// If either dimension is 0, all scales stay at 1, so config values are used as raw
        	// pixels.
        	if (screenHeight == 0 || screenWidth == 0)
        	{
        		scaleW = 1;
        		scaleHIncTab = 1;
        		scaleHDecTab = 1;
        	}
        	else
        	{
				// Example: a 1080x1920 screen with a 168 px action bar gives scaleW 1080/768 =
				// 1.40625, scaleHIncTab (1920-168)/1024 = 1.7109, and scaleHDecTab (1920-336)/1024
				// = 1.5469.
				scaleW = screenWidth/768f;
				scaleHIncTab = (screenHeight-heightTab)/1024f;
				scaleHDecTab = (screenHeight-heightTab*2)/1024f;
        	}
        }
        else
        {
	        TypedValue tv = new TypedValue();
	        if (currentActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	        {
	            heightTab = TypedValue.complexToDimensionPixelSize(tv.data,currentActivity.getResources().getDisplayMetrics());
	        }
	
        	if (screenHeight == 0 || screenWidth == 0)
        	{
        		scaleW = 1;
        		scaleHIncTab = 1;
        		scaleHDecTab = 1;
        	}
        	else
        	{
        		// Here y is scaled against the height plus one action bar. For 1080x1920 with a
        		// 168 px bar, scaleHIncTab is 1.875 and scaleHDecTab is (168+1920)/1024 = 2.0391.
        		scaleW = screenWidth/768f;		
        		scaleHIncTab = screenHeight/1024f;		
        		scaleHDecTab = (heightTab+screenHeight)/1024f;
        	}
        }

        AUL_ConfigArray buttons = this.getConfig().arrayForKey("sm");

        // With no sm array, no buttons layout is added and only the background remains.
        if (buttons != null)
        {
	        RelativeLayout buttonsLayout = new RelativeLayout(currentActivity);

	        buttonsLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	        for (int i=0; i < buttons.length(); i++)
	        {
	        	AUL_Config button = buttons.getConfigAtIndex(i);
	        	
	            int bx = -1;
	            int by = -1;
	            int bw = -1;
	            int bh = -1;
	            
	            // Landscape coordinates apply in landscape orientation, or whenever the config's
	            // vOr equals 3.
	            if(currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || this.getConfig().intForKey("vOr") == 3)
	            {
	                bx = button.intForKey(KEY_BUTTON_LANDSCAPE_POSITION_X);
	                by = button.intForKey(KEY_BUTTON_LANDSCAPE_POSITION_Y);
	                bw = button.intForKey(KEY_BUTTON_LANDSCAPE_SIZE_WIDTH);
	                bh = button.intForKey(KEY_BUTTON_LANDSCAPE_SIZE_HEIGHT);
	            }
	            else
	            {
	                bx = button.intForKey(KEY_BUTTON_POSITION_X);
	                by = button.intForKey(KEY_BUTTON_POSITION_Y);
	                bw = button.intForKey(KEY_BUTTON_SIZE_WIDTH);
	                bh = button.intForKey(KEY_BUTTON_SIZE_HEIGHT);
	            }
	            
	            Button imageButton = new Button(currentActivity);

	            // The icon file named by cusico is loaded from the app's files directory.
	            Drawable buttonBG = Drawable.createFromPath(currentActivity.getFilesDir()+"/"+button.stringForKey("cusico"));
	            // The pressed state is the same icon darkened by a mid gray colour filter.
	            Drawable buttonBGPressed = AUL_BitmapTools.bitmapToDrawable((new AUL_BitmapTools(AUL_BitmapTools.drawableToBitmap(buttonBG))).applyColorFilter(0xFF888888).getCurrentBitmap());

	        	StateListDrawable states = new StateListDrawable();
	        	states.addState(new int[]{android.R.attr.state_pressed}, buttonBGPressed);
	        	// The pressed entry must precede the empty catch-all state set, because
	        	// StateListDrawable uses the first entry that matches.
	        	states.addState(new int[]{}, buttonBG);

				// setBackground exists from API 16; older releases need the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					imageButton.setBackground(states);
				}
				else
				{
					imageButton.setBackgroundDrawable(states);
				}

	            RelativeLayout.LayoutParams params;
	            if (getParentPlugin() != null && getParentPlugin().getConfig().getPluginType().equals(BI_BlankCanvas.getScreenType()))
	            {
	            	 // Inside a blank canvas the box is scaled directly. With the first example's
	            	 // scales, bw 200, bh 100 and by 300 give a 281 x 171 px button with a top
	            	 // margin of 464.
	            	 params = new RelativeLayout.LayoutParams((int)(bw * scaleW), (int)(bh * scaleHIncTab));
	            	 params.leftMargin = (int)(bx * scaleW);
	            	 params.topMargin = (int)(by * scaleHDecTab);
	            }
	            else
	            {
	            	 // Otherwise the height grows by one action bar and the top moves up by one.
	            	 // With scales 1.875 and 2.0391 and a 168 px bar, bh 100 and by 300 give
	            	 // height 187+168 = 355 and top 611-168 = 443.
	            	 params = new RelativeLayout.LayoutParams((int)(bw * scaleW), (int)(bh * scaleHIncTab)+heightTab);
	            	 params.leftMargin = (int)(bx * scaleW);
	            	 params.topMargin = ((int)(by * scaleHDecTab))-heightTab;
	            }

		        View container = fragmentLayout;
		        
		        // The inherited container, when set, replaces this root as the target passed to
		        // the click handlers.
		        if (getContainer() != null) 
		        {
		        	container = getContainer();
		        }
		        
	        	// Receives the already advanced startingId, one past the root's id.
	        	setMenuButtonsOnClickListener(button, currentActivity, imageButton, container, startingId, SCREEN_TYPE);
	            buttonsLayout.addView(imageButton, params);
	        }
	        fragmentLayout.addView(buttonsLayout);
        }
        
        return fragmentLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        currentActivity = getActivity();
        pluginMgr = AUL_PluginMgr.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A first creation takes a fresh id from the plugin manager. After recreation, the saved
        // id is reused, so the root gets the same id it had before.
        if(savedInstanceState == null)
        {
            startingId = pluginMgr.getLayoutId();
        }
        else
        {
            startingId = savedInstanceState.getInt(STARTING_ID);
        }
        if(savedInstanceState == null)
        {
            startingId = pluginMgr.getLayoutId();
        }
        else
        {
            startingId = savedInstanceState.getInt(STARTING_ID);
        }

        View root = createView(getActivity());
        super.setupFrameUi();
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The layout's own id: createView has already moved startingId one past it.
        outState.putInt(STARTING_ID, fragmentLayout != null ? fragmentLayout.getId() : startingId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onReselected()
    {
        AUL_PluginMgr manager = AUL_PluginMgr.getInstance();
        // Needs createView to have run, since fragmentLayout must exist. The transaction targets
        // the root's id and is tagged with the screen type plus the advanced startingId.
        manager.startStandardIconTransaction(currentActivity, getConfig(), fragmentLayout.getId(), true, getScreenType()+startingId, true);
    }

    @Override
    public boolean canHostBrandingBanner()
    {
        return true;
    }
}
