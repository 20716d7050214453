/*
 * Holds app-wide settings in one shared instance. It keeps colours and share texts parsed from a
 * settings config, a screen size fitted to a fixed orientation, a domain name built from the
 * package name, a bitmap memory cache, and string values kept in shared preferences. Callers reach
 * it through getInstance, and resetInstance swaps in a fresh instance with constructor defaults.
 * setConfig must run before the colour getters return anything but defaults, and setPackageName
 * should run before getStoredValue or storeValue, because the domain name prefixes every
 * preference key. The width and height getters re-read the display and then swap the pair to match
 * the orientation setting, so both fields change on every call.
 */
package com.pribevel.buildit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.WindowManager;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.core.startup.AUL_UploadDownloadManager;
import com.pribevel.buildit.widgets.AUL_Background;

import java.io.File;

import org.apache.http.auth.Credentials;

/**
 * Singleton: the public constructor throws once INSTANCE is set, so code obtains the object
 * through getInstance rather than new.
 */
public class AUL_ConfigMgr
{
    /**
     * Created eagerly when the class loads; the constructor's guard sees null at that moment, so
     * this first construction succeeds.
     */
    private static AUL_ConfigMgr INSTANCE = new AUL_ConfigMgr();
    private String secretKey;
    private String packageName;
    private String domainName;
    private String appID;
    /**
     * Last display size read by setDisplaySize or a width/height getter, in pixels; the getters
     * may swap the two to fit orientationSetting.
     */
    private int width;
    private int height;
    
    private int colourTableRow;
    private int colourTableRowText;
    private int colourTableRowSectionHeadingText;
	private int colourToolBar;
	private int colourToolBarButton;
	private int colourToolBarText;
	private int colourTabBarText;
	private int colourTabBar;
	private int colourBackground;
    private boolean showStatusBar;
    private boolean nativeNavigation;
	private String navBarTitleImage;
	private String shareTextMessageBody;
	private String shareTwitterBody;
	private String shareFacebookLink;
	private String shareFaceBookBody;
    private boolean showActionBar;
    private boolean tabBarControlsOrientation;
    private boolean loadedInAUP;

    /**
     * Receives messages from sendUIMessage; while it is null, those messages are dropped.
     */
    private Handler mUIHandler;
    /**
     * Opened lazily by getSettings, or supplied directly through setShared; once non-null it is
     * never reopened.
     */
    private SharedPreferences settings;

    /**
     * Name of the shared preferences file that getSettings opens in private mode.
     */
    public static final String  APP_SETTINGS = "AppSettings";
    
    // config settings strings
    private static final String COLOUR_TABLE_ROW = "colrTR";
    private static final String COLOUR_TABLE_ROW_TEXT = "colrTRT";
    private static final String COLOUR_TABLE_ROW_SECTION_HEADING_TEXT = "colrTRSHT";
    private static final String COLOUR_TOOL_BAR = "colrTB";
    private static final String COLOUR_TOOL_BAR_BUTTON = "colrTBBut";
    private static final String COLOUR_TOOL_BAR_TEXT = "colrTBT";
    private static final String COLOUR_TAB_BAR_BUTTON = "colrTabBt";
    private static final String COLOUR_TAB_BAR = "colrTabB";
    private static final String COLOUR_BACKGROUND = "colrBG";
    private static final String SHOW_STATUS_BAR = "statBr";
    private static final String NAV_BAR_TITLE_IMAGE = "navBTitlImg";
    private static final String SHARE_MENU_PRESETS = "shrMnuPrest";
    private static final String SHARE_TEXT_MESSAGE_BODY = "shrTxtMsgBdy";
    private static final String SHARE_TWITTER_BODY = "shrTwtBdy";
    private static final String SHARE_FACEBOOK_LINK = "shrFBLnk";
    private static final String SHARE_FACEBOOK_BODY = "shrFBBdy";
    public static final String APP_GLOBAL_HEADER_SCREEN_INFO = "glHdr";
    public static final String APP_GLOBAL_FOOTER_SCREEN_INFO = "glFtr";
    /**
     * Scale for turning a percentage alpha (0 to 100) into the 0 to 255 range that Color.argb
     * expects.
     */
    private static final int MAX_ALPHA = 255;

    private int layoutTree;

    /**
     * Keyed bitmap cache sized in kilobytes; null until addBitmapToCache or createMemoryCache
     * runs.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    private AUL_UploadDownloadManager udm;
    /**
     * 1 forces portrait, 2 landscape, and other values leave the display reading as is; see
     * checkOrientation.
     */
    private int orientationSetting;
    private AUL_Background background;
    private String pushWooshApplicationCode;
    private AUL_Config firstPage;
    private String pushWooshNotification;
    private Context applicationContext;
    private File filesDir;
    private Credentials credentials;

    /**
     * Sets the defaults that setConfig keeps whenever a key is absent: transparent, all-zero
     * colours, except the background, which is opaque black because Color.rgb gives full alpha.
     * Orientation starts at 1, so sizes read before setOrientation come back in portrait.
     */
    public AUL_ConfigMgr()
    {
        background = null;
        layoutTree = 0;
        orientationSetting = 1;
        showActionBar = false;
        tabBarControlsOrientation = false;
        loadedInAUP = false;
        
        // Only the static initialiser and resetInstance reach here with INSTANCE null; any other
        // new call throws, which keeps a single instance.
        if ( INSTANCE != null )
        {
            throw new IllegalStateException();
        }
        
        // udm is built together with the instance and never reassigned, so getUDM does not return
        // null.
        udm = new AUL_UploadDownloadManager();

        colourTableRow = Color.argb( 0, 0, 0, 0 );
        colourTableRowText = Color.argb( 0, 0, 0, 0 );
        colourTableRowSectionHeadingText = Color.argb( 0, 0, 0, 0 );
	    colourToolBar = Color.argb( 0, 0, 0, 0 );
	    colourToolBarButton = Color.argb( 0, 0, 0, 0 );
	    colourTabBarText = Color.argb( 0, 0, 0, 0 );
	    colourTabBar = Color.argb( 0, 0, 0, 0 );
	    colourBackground = Color.rgb( 0, 0, 0 );
        showStatusBar = false;
        nativeNavigation = false;
		navBarTitleImage = "";
		
		shareTextMessageBody = "";
    	shareTwitterBody = "";
        shareFacebookLink = "";
    	shareFaceBookBody = "";
    }

	/**
	 * Clearing INSTANCE first is what lets the constructor's guard pass. The new object starts
	 * from defaults and drops the old one's cache, preferences and every value applied through
	 * setters.
	 */
	public static void resetInstance()
	{
		INSTANCE = null;
        INSTANCE = new AUL_ConfigMgr();
	}

    public AUL_UploadDownloadManager getUDM()
    {
        return udm;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public static AUL_ConfigMgr getInstance()
    {
        return INSTANCE;
    }

    /**
     * Pass in a config and set the default values
     * @param settingsConf
     */
    public void setConfig( AUL_Config settingsConf )
    {
        int red = 0;
        int green = 0;
        int blue = 0;
        
        // The table-row colour is read without a null check, unlike the colours after it, so the
        // settings config is expected to carry this key.
        AUL_ConfigArray colour = settingsConf.arrayForKey( COLOUR_TABLE_ROW );

        // Indexes 0 to 2 hold red, green and blue, each passed to Color.argb unchanged; index 3
        // holds alpha as a percentage.
        red = colour.getInt( 0 );
        green = colour.getInt( 1 );
        blue = colour.getInt( 2 );
                
        // alpha is given as a percentage
        int alpha = colour.getInt(3) * MAX_ALPHA / 100;
        
        // With an alpha of 50 percent, 50 * 255 / 100 gives 127 after integer division; 100 gives
        // 255, and 0 gives a fully transparent colour.
        colourTableRow = Color.argb( alpha, red, green, blue );
        
        colour = settingsConf.arrayForKey( COLOUR_TABLE_ROW_TEXT );
        
        // From here on, a missing colour key leaves the field at its constructor default or at the
        // value from an earlier setConfig call.
        if ( colour != null )
        {
            red = colour.getInt( 0 );
            green = colour.getInt( 1 );
            blue = colour.getInt( 2 );
                    
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
            
            colourTableRowText = Color.argb( alpha, red, green, blue );        
        }
        
        colour = settingsConf.arrayForKey( COLOUR_TABLE_ROW_SECTION_HEADING_TEXT );
        
        if ( colour != null )
        {
            red = colour.getInt( 0 );
            green = colour.getInt( 1 );
            blue = colour.getInt( 2 );
                    
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
            
            colourTableRowSectionHeadingText = Color.argb( alpha, red, green, blue );
        }
        
    	colour = settingsConf.arrayForKey( COLOUR_TOOL_BAR );

    	if ( colour != null )
        {
            red = colour.getInt( 0 );
            green = colour.getInt( 1 );
            blue = colour.getInt( 2 );
            
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
            
            colourToolBar = Color.argb( alpha, red, green, blue );
        }
    	
    	colour = settingsConf.arrayForKey( COLOUR_TOOL_BAR_BUTTON );

    	if ( colour != null )
        {
            red = colour.getInt(0);
            green = colour.getInt(1);
            blue = colour.getInt(2);
            
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
            
            colourToolBarButton = Color.argb( alpha, red, green, blue );
        }

    	colour = settingsConf.arrayForKey( COLOUR_TOOL_BAR_TEXT );

    	if ( colour != null )
    	{
            red = colour.getInt(0);
            green = colour.getInt(1);
            blue = colour.getInt(2);
            
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
	
            colourToolBarText = Color.argb( alpha, red, green, blue );
    	}

    	colour = settingsConf.arrayForKey( COLOUR_TAB_BAR );

    	if ( colour != null )
    	{
            red = colour.getInt(0);
            green = colour.getInt(1);
            blue = colour.getInt(2);
            
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
            
            colourTabBar = Color.argb( alpha, red, green, blue );
        }
    	
    	colour = settingsConf.arrayForKey( COLOUR_TAB_BAR_BUTTON );

    	if ( colour != null )
    	{
            red = colour.getInt(0);
            green = colour.getInt(1);
            blue = colour.getInt(2);
            
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
            
            // The tab-bar button key feeds the tab-bar text colour.
            colourTabBarText = Color.argb( alpha, red, green, blue );
    	}
    	
    	colour = settingsConf.arrayForKey( COLOUR_BACKGROUND );

    	if ( colour != null )
    	{
            red = colour.getInt(0);
            green = colour.getInt(1);
            blue = colour.getInt(2);
            
            alpha = colour.getInt(3) * MAX_ALPHA / 100;
            
            // The background also takes the config's alpha, so a key with 0 percent alpha makes it
            // transparent even though its default is opaque.
            colourBackground = Color.argb( alpha, red, green, blue );
    	}
    	
        // The status bar flag and title image are assigned unconditionally, so whatever the config
        // returns for a missing key replaces the previous value.
        showStatusBar = settingsConf.booleanForKey( SHOW_STATUS_BAR );
		
		navBarTitleImage = settingsConf.stringForKey( NAV_BAR_TITLE_IMAGE );

		// Share texts change only when the presets sub-config is present; otherwise the four
		// strings keep their previous values, which are empty by default.
		AUL_Config onion = settingsConf.configForKey( SHARE_MENU_PRESETS );

		if ( onion != null )
		{
        	shareFacebookLink = onion.stringForKey( SHARE_FACEBOOK_LINK );
        	shareTwitterBody = onion.stringForKey( SHARE_TWITTER_BODY );
        	shareTextMessageBody = onion.stringForKey( SHARE_TEXT_MESSAGE_BODY );
        	shareFaceBookBody = onion.stringForKey( SHARE_FACEBOOK_BODY );
		}
    }

    public int getColourTableRow()
    {
        return colourTableRow;
    }

    public int getColourTableRowSectionHeadingText()
    {
        return colourTableRowSectionHeadingText;
    }

    public int getColourToolBar()
    {
        return colourToolBar;
    }
    
	public int getColourTableRowText()
	{
		return colourTableRowText;
	}

	public int getColourToolBarButton()
	{
		return colourToolBarButton;
	}

	public int getColourToolBarText()
	{
		return colourToolBarText;
	}

	public int getColourTabBarText()
	{
		return colourTabBarText;
	}

	public int getColourTabBar()
	{
		return colourTabBar;
	}
	
	public int getColourBackground()
	{
		return colourBackground;
	}
	
	public boolean isNativeNavigation()
	{
		return nativeNavigation;
	}


    public boolean getShowStatusBar()
    {
        return showStatusBar;
    }

    public String getNavBarTitleImage()
    {
        return navBarTitleImage;
    }

	public String getShareTextMessageBody()
	{
		return shareTextMessageBody;
	}

	public String getShareTwitterBody()
	{
		return shareTwitterBody;
	}

	public String getShareFacebookLink()
	{
		return shareFacebookLink;
	}

	public String getShareFaceBookBody()
	{
		return shareFaceBookBody;
	}

    public boolean isShowActionBar()
    {
        return showActionBar;
    }

    public void setShowActionBar( boolean showActionBar )
    {
        this.showActionBar = showActionBar;
    }

    public boolean isTabBarControlsOrientation()
    {
        return tabBarControlsOrientation;
    }

    public void setTabBarControlsOrientation( boolean tabBarControlsOrientation )
    {
        this.tabBarControlsOrientation = tabBarControlsOrientation;
    }

	protected void setPackageName( String packageName )
	{
		this.packageName = packageName;
		
		// Reverses the dot-separated segments: "a.b.c" builds ".c.b.a" in the loop, and
		// substring(1) drops the leading dot to give "c.b.a".
		String[] urlBites = packageName.split("\\.");
		
		String packageUrl = "";
		
		for(int i = urlBites.length - 1 ; i >= 0 ; i--)
		{
			packageUrl += "." + urlBites[i];
		}
		
		packageUrl = packageUrl.substring(1);
		
		// domainName prefixes every shared-preference key built by getStoredValue and storeValue.
		domainName = packageUrl;
	}

    protected void setSecretKey( String secretKey )
    {
        this.secretKey = secretKey;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

	public String getPackageName()
	{
		return packageName;
	}

	/**
	 * Returns true when the mobile or the Wi-Fi network is in the CONNECTED state, checking mobile
	 * first. Other network types are not examined, and any exception is printed and gives false.
	 */
	public boolean isNetworkOnline( Context context )
	{
		boolean result = false;

		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo netInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
			
            if ( netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED )
            {
            	result=true;
            }
            else
            {
            	netInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
			
            	if ( netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED )
            	{
            		result=true;
            	}
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();

        }

        return result;
	}

    /**
     * Stores the raw display size without calling checkOrientation, so the fields hold the
     * device's reading until a width or height getter runs.
     */
    public void setDisplaySize( WindowManager windowManager )
	{
		Display display = windowManager.getDefaultDisplay();
	    
		//Get Version
	    int APILevel = android.os.Build.VERSION.SDK_INT;
	    
	    // Display.getSize is used above HONEYCOMB_MR1; older levels fall back to the deprecated
	    // getWidth and getHeight.
	    if(APILevel> Build.VERSION_CODES.HONEYCOMB_MR1)
	    {
	    	Point size = new Point();
	    	display.getSize( size );
	    	
	    	height = size.y;
	    	width = size.x;
	    }
	    else
	    {
	    	width = display.getWidth();  // deprecated
	    	height = display.getHeight();  // deprecated
	    }
	}

    /**
     * Takes effect on the next width or height getter call; stored sizes are not swapped here.
     */
    public void setOrientation( int orientation )
    {
        orientationSetting = orientation;
    }

	/**
	 * Re-reads the display into both width and height, then applies checkOrientation before
	 * returning width. With a null activity, the last stored pair is oriented and returned
	 * instead, which is 0 if no size was ever read.
	 */
	public int getWidth( FragmentActivity activity )
	{
	    //Get Version;
	    if(activity != null)
	    {
	    	WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay(); 
	        int APILevel = android.os.Build.VERSION.SDK_INT;
	    
	        if(APILevel> Build.VERSION_CODES.HONEYCOMB_MR1)
	        {
	    	    Point size = new Point();
	    	    display.getSize(size);
	    	    width = size.x;
	    	    height = size.y;
	        }
	        else
	        {
	    	    width = display.getWidth();  // deprecated
	    	    height = display.getHeight();  // deprecated
	        }
	    }

        this.checkOrientation();

		return width;
	}

    /**
     * Same as the FragmentActivity overload, for any Context that can supply the window service.
     */
    public int getWidth( Context context)
    {
        //Get Version;
        if(context != null)
        {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int APILevel = android.os.Build.VERSION.SDK_INT;

            if(APILevel> Build.VERSION_CODES.HONEYCOMB_MR1)
            {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            }
            else
            {
                width = display.getWidth();  // deprecated
                height = display.getHeight();  // deprecated
            }
        }

        this.checkOrientation();

        return width;
    }

	/**
	 * Mirror of getWidth: refreshes both fields, orients them and returns height, so with the same
	 * display and setting the two getters return the two sides of one oriented pair.
	 */
	public int getHeight( FragmentActivity activity )
	{
	    //Get Version;
	    if(activity != null)
	    {
	    	WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay(); 
	        int APILevel = android.os.Build.VERSION.SDK_INT;
	    
	        if(APILevel> Build.VERSION_CODES.HONEYCOMB_MR1)
	        {
	    	    Point size = new Point();
	    	    display.getSize(size);
	    	    height = size.y;
	    	    width = size.x;
	        }
	        else
	        {
	    	    height = display.getHeight();  // deprecated
	    	    width = display.getWidth();  // deprecated
	        }
	    }

        this.checkOrientation();

		return height;
	}

    /**
     * Same as the FragmentActivity overload, but accepts any Activity.
     */
    public int getHeight( Activity activity )
    {
        //Get Version;
        if(activity != null)
        {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int APILevel = android.os.Build.VERSION.SDK_INT;

            if(APILevel> Build.VERSION_CODES.HONEYCOMB_MR1)
            {
                Point size = new Point();
                display.getSize(size);
                height = size.y;
                width = size.x;
            }
            else
            {
                height = display.getHeight();  // deprecated
                width = display.getWidth();  // deprecated
            }
        }

        this.checkOrientation();

        return height;
    }

    /**
     * An orientation setting of 1 forces portrait: width is never greater than height. A setting of
     * 2 forces landscape, and 0 (sensor) keeps the display's reading. With setting 1, a 1280x720
     * reading becomes width 720, height 1280.
     */
    private void checkOrientation()
    {
        if ( orientationSetting == 1 )
        {
            if( width > height)
            {
                int tempWidth = width;
                width = height;
                height = tempWidth;
            }
        }
        else if ( orientationSetting == 2 )
        {
            // Under setting 2, a 720x1280 reading becomes width 1280 and height 720.
            if( height > width)
            {
                int tempWidth = width;
                width = height;
                height = tempWidth;
            }
        }
    }

	/**
	 * Joins every segment before the last dot and appends the new extension: ("photo.png", "jpg")
	 * splits into ["photo", "png"] and returns "photo.jpg".
	 */
	public String changeExtension( String file, String extension )
	{
		String[] filenameArray = file.split("\\.");
		
		String baseName = "";
		
		for (int i = 0; i < filenameArray.length-1 ; i++)
		{
		    baseName += filenameArray[i];
		}
		
		return baseName + "." + extension;
	}
	
	/**
	 * Returns true only when the text after the last dot equals s and the name contains a dot:
	 * ("img.png", "png") is true, while ("png", "png") splits into a single segment and fails the
	 * length test.
	 */
	public boolean checkExtension( String file, String s )
	{
		String[] filenameArray = file.split("\\.");
		
		String extension = filenameArray[filenameArray.length - 1];
		
		return extension.equals( s ) && (filenameArray.length > 1);
	}
	
	/**
	 * Returns the part after the last slash: "dir/sub/a.png" gives "a.png", and a name with no
	 * slash comes back unchanged.
	 */
	public String getFilename( String file )
	{
		String filename = file;
		
        String[] filenameArray = file.split("/");
        
        // strip & return
        
        if(filenameArray.length > 1)
        {
            filename = filenameArray[filenameArray.length - 1];
        }
        
        return filename ;
    }

	public void setUIHandler( Handler MessageHandler )
	{
		mUIHandler = MessageHandler;
	}

	/**
	 * Builds a message with what set to type and arg1 set to value and sends it to the UI handler,
	 * which handles it on that handler's thread; with no handler set, the call does nothing.
	 */
	public void sendUIMessage( int type, int value )
	{
		if( mUIHandler != null )
		{
			Message m = new Message();
			m.what = type;
			m.arg1 = value;
			
			mUIHandler.sendMessage( m );
		}
	}

    /**
     * Opens the preferences through the udm's application context, not through this class's
     * applicationContext field. While that context is null, settings stays null and the store and
     * read methods do nothing.
     */
    private void getSettings()
    {
        if ( ( settings == null )
        		&& ( udm != null )
        		&& ( udm.getApplicationContext() != null ) )
        {
            settings = udm.getApplicationContext().getSharedPreferences( APP_SETTINGS, Context.MODE_PRIVATE );
        }
    }

    /**
     * Looks up domainName + "-" + file, the same key that storeValue writes; returns null when
     * preferences are unavailable or the key was never stored.
     */
    public String getStoredValue( String file )
    {
        String value = null;

        getSettings();

        if ( settings != null )
        {
            String checkStr = getDomainName() + "-" + file;

            value = settings.getString( checkStr, null );
        }

        return value;
    }

    /**
     * Writes under the same domain-prefixed key that getStoredValue reads. commit writes
     * synchronously, so the value is persisted when this returns, and any string may be stored,
     * not only a date.
     */
    public void storeValue( String file, String date )
    {
        getSettings();

        if ( settings != null )
        {
            String key = getDomainName() + "-" + file;

            settings.edit().putString( key, date ).commit();
        }
    }

    /**
     * Makes sure the preferences are opened, then commits an editor that holds no changes.
     */
    public void commitSettings()
    {
        getSettings();

        if ( settings != null )
        {
            settings.edit().commit();
        }
    }

	public int getLayoutTree()
    {
        return layoutTree;
    }

    public void setLayoutTree( int layoutTree )
    {
        this.layoutTree = layoutTree;
    }

	/**
	 * An instance set here is kept by getSettings, which opens the file only while settings is
	 * null.
	 */
	public void setShared( SharedPreferences settings )
	{
		this.settings = settings;
	}
	
	/**
	 * Ignores null bitmaps, creates the cache on first use and keeps the first bitmap stored under
	 * a key: a later call with the same key is skipped while the first entry is still cached.
	 */
	public void addBitmapToCache( String key, Bitmap bm ) 
	{
		if ( bm != null )
		{
		    if ( mMemoryCache == null )
            {
    			createMemoryCache();
            }
	
		    if ( getBitmapFromMemCache( key ) == null )
		    {
		        mMemoryCache.put( key, bm );
		    }
		}
	}

	/**
	 * Returns null until the cache exists, which happens only through addBitmapToCache or an
	 * explicit createMemoryCache call.
	 */
	public Bitmap getBitmapFromMemCache( String key )
	{
        if ( mMemoryCache != null )
        {
            return mMemoryCache.get( key );
        }
        else
        {
            return null;
        }
	}
	
	/**
	 * Each call replaces the cache and drops any bitmaps it held. The budget is an eighth of the
	 * maximum heap in kilobytes: a 64 MB heap gives 65536 KB and a cacheSize of 8192 KB.
	 */
	public void createMemoryCache()
	{
	     final int maxMemory = (int)( Runtime.getRuntime().maxMemory() / 1024 );

	     // Use 1/8th of the available memory for this memory cache.
	     final int cacheSize = maxMemory / 8;

	     mMemoryCache = new LruCache< String, Bitmap >( cacheSize )
	     {
	         @Override
	         protected int sizeOf( String key, Bitmap bitmap) 
	         {
	             // The cache size will be measured in kilobytes rather than
	             // number of items.
	    	    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
    	        {
	    	    	 // Below HONEYCOMB_MR1, Bitmap.getByteCount is unavailable, so every bitmap is
	    	    	 // charged a quarter of the budget and at most four fit.
	    	    	 return ( cacheSize / 4 );
	    	    }
	    	    else 
	    	    {
	    	       // Otherwise each entry costs its byte count in kilobytes: a 512x512 ARGB_8888
	    	       // bitmap is 1048576 bytes, or 1024 KB, so eight fit in an 8192 KB cache.
	    	       return ( bitmap.getByteCount() / 1024 );
	             }
	         }
	     };
	}

	public Credentials getCredentials()
	{
		return credentials;
	}

	public void setCredentials( Credentials credentials )
	{
		this.credentials = credentials;
	}
	
	public File getFilesDir()
	{
		return filesDir;
	}

	public void setFilesDir( File filesDir )
	{
		this.filesDir = filesDir;
	}

	public Context getApplicationContext()
	{
		return applicationContext;
	}

	public void setApplicationContext( Context applicationContext )
	{
		this.applicationContext = applicationContext;
	}

    public String getPushWooshNotification()
    {
        return pushWooshNotification;
    }

    public void setPushWooshNotification( String pushWooshNotification )
    {
        this.pushWooshNotification = pushWooshNotification;
    }

    /**
     * Searches from the first page; returns null if setFirstPage has not been called or no page
     * carries the id.
     */
    public AUL_Config getConfigById( String id )
    {
        return getConfigById( getFirstPage(), id );
    }

    /**
     * Searches depth-first: the "sm" children in order first, then the "scHdr" child, then the
     * "scFtr" child. The first non-null result wins, and a null page yields null. A page whose
     * "ID" value equals the asked id ends the search and is returned.
     */
    public AUL_Config getConfigById( AUL_Config page, String id )
    {
        AUL_Config result = null;

        if ( page == null )
        {
            result = null;
        }
        else
        {
            // check page is correct
            if ( id.equals( page.stringForKey( "ID" ) ) )
            {
                // id is the receiver of equals, so it must not be null; a page with no ID value
                // simply does not match.
                result = page;
            }
            else
            {
                AUL_ConfigArray sm = page.arrayForKey( "sm" );
                AUL_Config resultSm = null;

                // The loop stops at the first child that yields a match, so later siblings, the
                // header and the footer are not searched.
                for ( int i = 0; sm != null && resultSm == null && i < sm.length(); i++ )
                {
                    resultSm = getConfigById( sm.getConfigAtIndex( i ), id );
                }

                if ( resultSm == null )
                {
                    // The header is searched only when no child matched; a missing header returns
                    // null from the recursive call, so the footer is tried next.
                    AUL_Config header = page.configForKey( "scHdr" );
                    AUL_Config resultHeader = getConfigById(header, id);

                    if ( resultHeader != null )
                    {
                        result = resultHeader;
                    }
                    else
                    {
                        AUL_Config footer = page.configForKey( "scFtr" );
                        AUL_Config resultFooter = getConfigById(footer, id);

                        if ( resultFooter != null )
                        {
                            result = resultFooter;
                        }
                        else
                        {
                            result = null;
                        }
                    }
                }
                else
                {
                    result = resultSm;
                }
            }
        }

        return result;
    }

    public AUL_Config getFirstPage()
    {
        return firstPage;
    }

    /**
     * Root for getConfigById(String); replacing it changes what every later lookup can find.
     */
    public void setFirstPage( AUL_Config firstPage )
    {
        this.firstPage = firstPage;
    }

    public String getPushWooshApplicationCode()
    {
        return pushWooshApplicationCode;
    }

    public void setPushWooshApplicationCode( String pushWooshApplicationCode )
    {
        this.pushWooshApplicationCode = pushWooshApplicationCode;
    }

    public String getAppID()
    {
        return appID;
    }

    public void setAppID( String appID )
    {
        this.appID = appID;
    }
    
    public boolean isLoadedInAUP()
    {
		return loadedInAUP;
	}

	public void setLoadedInAUP( boolean loadedInAUP )
	{
		this.loadedInAUP = loadedInAUP;
	}
}
