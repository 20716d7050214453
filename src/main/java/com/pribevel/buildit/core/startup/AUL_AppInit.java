package com.pribevel.buildit.core.startup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.plugins.AUL_Plugin;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_NotificationsMgr;
import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * Startup sequence: app info is fetched first, then config.json, then the content files, and the
 * app is launched once the download queue is done. Each network step falls back to the copy saved
 * in SharedPreferences.
 */
public class AUL_AppInit {

	private String appInfoStr;
	private String configStr;

	private Activity currentActivity;

	private boolean hasConnection;
	/**
	 * Set when a wait starts and cleared by a response; the timer thread acts only if it is still
	 * set after 10 seconds.
	 */
	private volatile boolean timeOut;
	/**
	 * Cleared by the timer so that an app info response arriving after the timeout is ignored and
	 * processing does not run twice.
	 */
	private volatile boolean canUpdateTimeOut;


	/**
	 * Tells the timer that the config stage has been reached, so a timeout there also marks the
	 * device offline.
	 */
	private volatile boolean triedToRetrieveConfig = false;
	private boolean launched;
	/**
	 * Guards the config callbacks; cleared when the config stage times out, so a late config reply
	 * does not launch the app a second time.
	 */
	private volatile boolean canTryToLaunchApp = true;

	private SharedPreferences settings;

	private AUL_UploadDownloadManager udm;

	private AUL_ConfigMgr configMgr;
	private AUL_PluginMgr pluginMgr;


	/*****************************************************************************
	 * AppInfo Data Structure
	 *****************************************************************************/

	public class Appinfo {
		public static final String APP_SERVER_KEY = "appServerKey";
		public static final String FLURRY_APP_ID = "flurryAppId";
		public static final String APP_NAME = "appName";
		public static final String PUSH_WOOSH_APP_ID = "pushWooshAppId";
		public static final String APP_STATUS = "appStatus";
		public static final String VIRTUAL_SERVER_USERNAME = "virtualServerUsername";
		public static final String VIRTUAL_SERVER_PASSWORD = "virtualServerPassword";
		public static final String APP_ID = "appId";
		public static final String PUSH_NOTIFICATIONS = "pushNotifications";
		public static final String REMOVAL_OF_AUL_BRANDING = "removalOfAulBranding";
		public static final String PRODUCT_MANAGER = "productManager";
		public static final String QUOTE_MANAGER = "quoteManager";
		public static final String INVOICE_MANAGER = "invoiceManager";
		public static final String CUSTOMER_MANAGER = "customerManager";
		public static final String SERVICE_MANAGER = "serviceManager";
		public static final String ANDROID_NATIVE = "androidNative";

		String appServerKey;
		String flurryAppId;
		String appName;
		String pushWooshAppId;
		String appStatus;
		String virtualServerUsername;
		String virtualServerPassword;
		String appId;
		String pushNotifications;
		int removalOfAulBranding;
		int productManager;
		int quoteManager;
		int invoiceManager;
		int customerManager;
		int serviceManager;

		boolean androidNative;
	}

	Appinfo appInfo = new Appinfo();

	/**
	 * Constructor for the AppInit class.
	 * Sets up the config manager with the activity's files directory and context, reads the shared
	 * settings and prepares the UploadDownloadManager and its download queue.
	 * @param currentActivityInstance the activity starting the app
	 */
	public AUL_AppInit(Activity currentActivityInstance) {
		configMgr = AUL_ConfigMgr.getInstance();
		configMgr.setFilesDir(currentActivityInstance.getFilesDir());
		configMgr.setApplicationContext(currentActivityInstance.getApplicationContext());

		pluginMgr = AUL_PluginMgr.getInstance();

		currentActivity = currentActivityInstance;
		settings = this.currentActivity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);

		// initalize Upload Download Manager
		udm = configMgr.getUDM();
		udm.setApplicationContext(currentActivity.getApplicationContext());
		// The saved download file list is restored before any new files are queued.
		udm.getDlQue().retrieveFileList();
		launched = false;
	}


	/**
	 * Retrieves the app info. If the device is online, the app info is requested from the server;
	 * on failure or timeout the saved app info is used. If the device is offline, the saved app info is used.
	 * If no app info is available, a no-connection alert is shown.
	 */
	public void setupConfig() {
		hasConnection = configMgr.isNetworkOnline(this.currentActivity);
		// Keys in the settings are prefixed with the package name, so each previewed package keeps
		// its own cached app info and config.
		appInfoStr = this.settings.getString(configMgr.getPackageName() + "_appInfo", null);

		// if online, get app info, else check if previous app info still saved
		if (hasConnection) {
			// set up base url
			udm.setDomain(configMgr.getDomainName());

			// encode secret key
			String secretKey = configMgr.getSecretKey();
			try {
				// The key is URL-encoded because it goes into the query string; if encoding fails,
				// the raw key is sent.
				secretKey = URLEncoder.encode(configMgr.getSecretKey() , "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

                        // Set before the request is sent so that a fast response is not discarded.
                        canUpdateTimeOut = true;
			catchTimeOut();	// if file cannot be loaded within 10 seconds, fall back to saved app info

			// request app info from appinfo.php
			udm.getBasic("/public_api/appinfo.php?q=app_info&secret_key=" + secretKey, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
                                    if (canUpdateTimeOut) {
					timeOut = false;

					AUL_Log.d("udmAppInfo", "App info received");
					// Error 2 from the server means no data; the saved app info is used instead,
					// and it may be null.
					if (response.equals("{\"Error\":2}")){
						// couldn't retrieve info data, use saved
						response = appInfoStr;
					} else {
						// keep response
						appInfoStr = response;
					}
					
					appInfoReceived(response);
                                    }
				}

				@Override
				public void onFailure(String responseBody, Throwable error) {
                                    if (canUpdateTimeOut) {
					timeOut = false;
					AUL_Log.d("udmAppInfo", responseBody);
					AUL_Log.e("udmAppInfo", "HttpRequestFailed", error);

					// if file cannot be loaded, check for saved file	
					if (appInfoStr == null) {
						// no saved file, give alert and end app
						endApp();
					} else {
						// saved file exists, continue
						appInfoReceived(appInfoStr);
					}
                                    }
				}
			} );
		} else {
			// no internet connection, check if saved file exists
			if (appInfoStr == null) {
				// no saved file, give alert and end app
				endApp();
			} else {
				// saved file exists, continue
				appInfoReceived(appInfoStr);
			}
		}

	}

	/**
	 * Sets timeout to true and starts a thread that sleeps for 10 seconds; if timeout is still true afterwards
	 * and the startup is still at the same stage, the saved app info is used, or the app is ended if there is none.
	 */
	@SuppressWarnings("deprecation")
	private void catchTimeOut() {
		timeOut = true;
		// The app info timer must not act on the wait of the config request that follows it.
		final boolean configWait = triedToRetrieveConfig;
		Thread timeOutThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// set timeout to 10 seconds.
					Thread.sleep(10*1000);
					
					// Runs on the background thread and reads flags that the HTTP callbacks write.
					if (timeOut && configWait == triedToRetrieveConfig){
						// Cleared so that the timer of the other stage, still sleeping, does not
						// act on the same timeout and launch the app again.
						timeOut = false;
                                                canUpdateTimeOut = false;
						if (triedToRetrieveConfig) {
							// A config timeout marks the connection as lost.
							hasConnection = false;
							canTryToLaunchApp = false;
							}
						AUL_Log.d("AppInit", "TimeOut for JSON File");
						if (appInfoStr == null) {
							// no saved file, give alert and end app
							endApp();
						} else {
							// saved file exists, continue
							appInfoReceived(appInfoStr);
						}
					}
				} catch (InterruptedException e) {
					AUL_Log.w("AppInit", "Could not wait to catch timeout exception", e);
				}
			}
		});
		timeOutThread.start();
	}

        /**
         * Processes the appInfo when it's received from the server
         * @param response appinfo config string in json format
         */
	private void appInfoReceived(String response) {
            
                AUL_Config appInfoData  = null;
                try {
                    appInfoData = new AUL_Config(response).configForKey("data");
                } catch (Exception e) {
                    AUL_Log.e("InvalidConfig", "Invalid Config File: ", e);
                }

		// Also covers a response that parses but has no "data" object.
		if (appInfoData == null) {
			AUL_AlertDialogBuilder.createNoServerResponseAlertDialog(currentActivity);
		} else {
                    //parse data
                    appInfo.appServerKey = appInfoData.stringForKey("appServerKey");
                    appInfo.flurryAppId= appInfoData.stringForKey("flurryAppId");
                    appInfo.appName= appInfoData.stringForKey("appName");
                    appInfo.pushWooshAppId= appInfoData.stringForKey("pushWooshAppId");
                    appInfo.appStatus= appInfoData.stringForKey("appStatus");
                    appInfo.virtualServerUsername= appInfoData.stringForKey("virtualServerUsername");
                    appInfo.virtualServerPassword= appInfoData.stringForKey("virtualServerPassword");
                    appInfo.appId= appInfoData.stringForKey("appId");
                    appInfo.pushNotifications= appInfoData.stringForKey("pushNotifications");
                    appInfo.removalOfAulBranding= appInfoData.intForKey("removalOfAulBranding");
                    appInfo.productManager= appInfoData.intForKey("productManager");
                    appInfo.quoteManager= appInfoData.intForKey("quoteManager");
                    appInfo.invoiceManager= appInfoData.intForKey("invoiceManager");
                    appInfo.customerManager= appInfoData.intForKey("customerManager");
                    appInfo.serviceManager= appInfoData.intForKey("serviceManager");
                    appInfo.androidNative = appInfoData.booleanForKey("androidNative");

                    // set app id
                    configMgr.setAppID(appInfo.appId);

                    // initialize pushwoosh id
                    if ((configMgr.getPushWooshApplicationCode() == null || configMgr.getPushWooshApplicationCode().length() == 0) && (appInfo.pushNotifications != null && appInfo.pushNotifications.length() > 0)) {
                            configMgr.setPushWooshApplicationCode(appInfo.pushWooshAppId);
                    }
                    // set server credentials
                    udm.setUsername(configMgr.getDomainName().split("\\.")[0]);
                    udm.setPassword(appInfo.appServerKey);

                    this.checkNotifications();

                    loadConfig();
                }
	}

        /**
         * Checks notifications. It downloads the notifications file and saves the last valid notification
         */
	private void checkNotifications() {
            // The notifications file is downloaded only when no notification is stored yet.
            if (AUL_ConfigMgr.getInstance().getPushWooshNotification() == null || AUL_ConfigMgr.getInstance().getPushWooshNotification().length() == 0) {
                BinaryHttpResponseHandler responseHandler = new BinaryHttpResponseHandler(new String[]{"application/x-plist","application/plist", "text/xml", "text/plain"}) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] plistData) {
                        try {
                            NSArray plist = (NSArray) PropertyListParser.parse(plistData);
                            int nbOfNotifs = plist.count();
                            plist = AUL_NotificationsMgr.removeOldNotifications(plist);
                            int nbOfNotifsAfterCleaning = plist.count();

                            // get last created valid notification
                            String msg = AUL_NotificationsMgr.getLastCreatedValidNotification(plist);
                            if (msg != null && msg.length() > 0) {
                                AUL_ConfigMgr.getInstance().setPushWooshNotification(msg);
                            }

                            // upload new plist once the old notifications have been cleaned
                            if (nbOfNotifsAfterCleaning != nbOfNotifs) {
                                AUL_NotificationsMgr.uploadInAppNotificationsFile(currentActivity, plist, new TextHttpResponseHandler () {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String response) {
                                        AUL_Log.d("AppInit", "Notifications upload response: " + response);
                                    }

                                    @Override
                                    public void onFailure(String responseBody, Throwable error) {
                                        AUL_Log.e("AppInit", "Notifications upload response: " + responseBody, error);
                                    }
                                });
                            }
                        } catch (Exception e) {   
                            AUL_Log.e("App Init", "An error occurred while checking in-app notifications", e);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                        AUL_Log.e("App Init", "An error occurred while checking in-app notifications", error);
                    }
                };

                AUL_NotificationsMgr.downloadInAppNotificationsFile(responseHandler);
            }
        }

	/**
	 * Retrieves the app config. If the device is online, config.json is requested from the server and the
	 * content files are downloaded, all of them if the config's Last-Modified date changed. On failure the saved
	 * config is used. If the device is offline, the app is launched with the saved config.
	 * If no config is available, a no-connection alert is shown.
	 */
	private void loadConfig() {
		configStr = this.settings.getString(configMgr.getPackageName() + "_config", null);

		if (hasConnection) {
			triedToRetrieveConfig = true;
			catchTimeOut(); // if file not loaded in 10 seconds, assume error occurred
			
			// get file named config.json
			udm.get("/app/config.json", null, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
                                  if (canTryToLaunchApp) {
					timeOut = false;
					AUL_Log.d("udm", response);
					// keep response
					configStr = response;
					String headerDate = null;
					for (Header h : headers) {
						if ("Last-Modified".equals(h.getName())) {
							headerDate = h.getValue();
						}
					}
                                        AUL_Log.d("App init", "Header date of config file: " + headerDate);
					String storedDate = AUL_ConfigMgr.getInstance().getStoredValue("config");
					AUL_Log.d("App init", "Stored date of config file: " + storedDate);
					// Only an exact match of the stored and the new Last-Modified value counts as
					// unchanged; a missing header forces a full download.
					if( storedDate!= null && headerDate!=null && storedDate.equals(headerDate) ){
						AUL_Log.d("App init", "Updating files!");
						downloadFiles(false);
					} else {
						AUL_Log.d("App init", "Downloading all files!");
						downloadFiles(true);
						// The new date is stored right away, before the downloads finish.
						AUL_ConfigMgr.getInstance().storeValue("config", headerDate);
					}
                                  }
				}

				@Override
				public void onFailure(String responseBody, Throwable error) {
                                    if (canTryToLaunchApp) {
					timeOut = false;
					AUL_Log.d("udm", responseBody);
					AUL_Log.e("udm", "HttpRequestFailed", error);
					// if file cannot be loaded, run app without update
					if (configStr == null) {
						// no saved file, give alert and end app
						endApp();	
					} else {
						// saved config exists, download files from stored lists
						downloadFiles(false);
					}
                                    }
				}
			} );
		} else {
			// no internet connection, check if saved file exists
			if (configStr == null) {
				// no saved file, give alert and end app
				endApp();
			} else {
				// saved file exists, continue
				launchApp();
			}
		}
	}

	private void downloadFiles(boolean hasConfigChanged){

		boolean forceDL = false;

		try {
			PackageInfo pInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
			String appVersion = pInfo.versionName;
			String storedVersion = AUL_ConfigMgr.getInstance().getStoredValue("version");
			// A new app version also forces a full download.
			if(storedVersion==null || storedVersion.length()==0 || !storedVersion.equals(appVersion) ){
				forceDL = true;
				AUL_ConfigMgr.getInstance().storeValue("version", appVersion);
			}
		} catch (PackageManager.NameNotFoundException e) {
			AUL_Log.e("APP INIT - DL FILES", "Could not get app version", e);
		}

		// parse config file to download files
		String files = null;
		if(!hasConfigChanged){
			files = AUL_ConfigMgr.getInstance().getStoredValue("phpfileslist");
			if(files!=null && files.length()>0){
				// The stored list separates files with ":::".
				String[] filesArray = files.split(":::");
				for (int i = 0; i < filesArray.length; i++) {
					configMgr.getUDM().getDlQue().addFile(filesArray[i]);
				}
			}

			String stockIconsList = AUL_ConfigMgr.getInstance().getStoredValue("stockiconslist");
			if(stockIconsList!=null && stockIconsList.length()>0){
				// Entries are separated by ":::::" and each holds a file name and its type split
				// by ":::"; "a.png:::x:::::b.png:::y" gives two icons.
				String[] filesArray = stockIconsList.split(":::::");
				for (int i = 0; i < filesArray.length; i++) {
					String[] stockIcon = filesArray[i].split(":::");
					configMgr.getUDM().getDlQue().addStockIcon(stockIcon[0], stockIcon[1]);
				}
			}
		}

		if (hasConfigChanged || files==null || forceDL) {
			AUL_Config config = null;

			try {
				// Index 1 of the config array holds the screen tree and index 0 holds the global
				// settings.
				config = new AUL_ConfigArray(configStr).getConfigAtIndex(1);
			} catch (Exception e) {
				AUL_Log.e("udm", "unable to create config file", e);
			}

			// Without a screen tree nothing can be shown; the user is told, as for app info
			// without data.
			if (config == null) {
				AUL_AlertDialogBuilder.createNoServerResponseAlertDialog(currentActivity);
				return;
			}
			getContentFiles(config, null);

			// check for general header
			try {
				// Each of header and footer is handled separately, so one missing does not stop
				// the other.
				AUL_Config glHeader = new AUL_ConfigArray(configStr).getConfigAtIndex(0).configForKey("glHdr");
				getContentFiles(glHeader, null);
			} catch (Exception e) {
				AUL_Log.w("udm", "unable to create config file for general header");
			}

			// check for general footer
			try {
				AUL_Config glFooter = new AUL_ConfigArray(configStr).getConfigAtIndex(0).configForKey("glFtr");
				getContentFiles(glFooter, null);
			} catch (Exception e) {
				AUL_Log.w("udm", "unable to create config file for general footer");
			}

			// writing list of files to download for later in case updating fails next time
			String phpfileslist = "";
			// The list is saved so that a later run can queue the same files if fetching the
			// config fails.
			for(int i=0; i<configMgr.getUDM().getDlQue().getDownloadQueueList().size(); i++){
				String fileName = configMgr.getUDM().getDlQue().getDownloadQueueList().get(i);
				phpfileslist += fileName;
				if(i<configMgr.getUDM().getDlQue().getDownloadQueueList().size()-1){
					phpfileslist += ":::";
				}
			}

			AUL_ConfigMgr.getInstance().storeValue("phpfileslist", phpfileslist);

			String stockIconList = "";
			for(int i=0; i<configMgr.getUDM().getDlQue().getStockIconsDownloadQueueList().size(); i++){
				String fileName = configMgr.getUDM().getDlQue().getStockIconsDownloadQueueList().get(i);
				stockIconList += fileName+":::"+configMgr.getUDM().getDlQue().getStockIconType(fileName);
				if(i<configMgr.getUDM().getDlQue().getStockIconsDownloadQueueList().size()-1){
					stockIconList += ":::::";
				}
			}

			AUL_ConfigMgr.getInstance().storeValue("stockiconslist", stockIconList);
		}

		// The queue calls back into this object when its downloads are finished.
		configMgr.getUDM().getDlQue().downloadFilesInQueue(this);

	}

	// app launched when all queued downloaded finished or if an error occurred and there are previous filed here
	public void launchApp() {
		AUL_ConfigMgr.getInstance().setShared(this.settings);
		
		launched = true;

		// save in settings variable
		this.settings.edit().putString(configMgr.getPackageName() + "_appInfo", appInfoStr).putString(configMgr.getPackageName() + "_config", configStr).commit();

		pluginMgr.setInitialConfig(configStr);
		pluginMgr.firstPage(currentActivity);
		// The init activity finishes once the first page has been opened.
		currentActivity.finish();
	}


	private void endApp() {
		AUL_AlertDialogBuilder.createNoConnectionAlertDialog(currentActivity);
	}


	/**
	 * Walks the screen tree depth first, queuing each known screen's files and then its "sm"
	 * sub-screens with this screen's type as the parent.
	 */
	private void getContentFiles(AUL_Config config, String parentScreenType) {
		String screenType = config.stringForKey("st");

		Class<?> pluginClass = pluginMgr.typeLookup(screenType);
		// Screens of an unknown type are skipped together with all of their sub-screens.
		if (pluginClass != null) {
			AUL_Plugin.invokeGetContentFile(config, configMgr);

			if (parentScreenType != null) {
				Class<?> parentPluginClass = pluginMgr.typeLookup(parentScreenType);

				try {
					Method parentClassMethod = parentPluginClass.getMethod("getContentFiles", AUL_Config.class, AUL_ConfigMgr.class);
					// The parent plugin can queue extra files for each child through its static
					// getContentFiles.
					parentClassMethod.invoke(null, config, configMgr); 
				} catch (NoSuchMethodException e) {
					AUL_Log.e("udm", "Method getBaseContentFiles(Config, String) does not exist:", e);
				} catch (IllegalAccessException e) {
					AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
				} catch (InvocationTargetException e) {
					AUL_Log.e("udm", "Unable to call method getBaseContentFiles(Config, String):", e);
				}
			}


			AUL_ConfigArray subMenuOnions =  config.arrayForKey("sm");

			if (subMenuOnions != null) {
				int smLength = subMenuOnions.length();
				for (int i = 0; i < smLength; i++) {

					getContentFiles(subMenuOnions.getConfigAtIndex(i), screenType);
				}
			}
		}
	}

}
