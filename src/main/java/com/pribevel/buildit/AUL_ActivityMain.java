package com.pribevel.buildit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.pribevel.buildit.core.startup.AUL_MainThreadFragment;
import com.pribevel.buildit.core.startup.AUL_MainUiFragment;
import com.pribevel.buildit.utils.AUL_Log;

/**
 * Start activity of an app: hands the app's package, secret key and id to the config manager,
 * shows the splash screen and runs the startup in a retained fragment. The setters are called
 * before onCreate, which uses their values.
 */
public class AUL_ActivityMain extends FragmentActivity {

	protected static String APP_ID;

	private static final String MAIN_THREAD_FRAGMENT_TAG = "mainThreadFragment";

	private String secretKey;
	private String forcePackageName;
	private boolean forceDebugMode;

	protected void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	protected void setForcePackageName(String packageName) {
		this.forcePackageName = packageName;
	}

	protected void setForceDebugMode(boolean debugMode) {
		this.forceDebugMode = debugMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AUL_Log.setDebug(forceDebugMode);

		AUL_ConfigMgr configMgr = AUL_ConfigMgr.getInstance();
		configMgr.setPackageName(forcePackageName != null ? forcePackageName : getPackageName());
		configMgr.setSecretKey(secretKey);
		configMgr.setAppID(APP_ID);
		configMgr.setDisplaySize(getWindowManager());

		FrameLayout content = new FrameLayout(this);
		content.setId(View.generateViewId());
		setContentView(content);

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().add(content.getId(), new AUL_MainUiFragment()).commit();
		}
		if (fragmentManager.findFragmentByTag(MAIN_THREAD_FRAGMENT_TAG) == null) {
			fragmentManager.beginTransaction().add(new AUL_MainThreadFragment(), MAIN_THREAD_FRAGMENT_TAG).commit();
		}
	}
}
