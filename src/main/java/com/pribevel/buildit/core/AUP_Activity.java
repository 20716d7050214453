/*
 * Starts an app inside the host from intent extras: it drops both manager singletons, passes the
 * package name, secret key and debug flag to the base activity, runs its onCreate, and then marks
 * whether the app runs in AUP.
 */
package com.pribevel.buildit.core;

import android.os.Bundle;

import com.pribevel.buildit.AUL_ActivityMain;
import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;

public class AUP_Activity extends AUL_ActivityMain {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
                // Reset first, so no config or plugin state from an earlier run is reused by this
                // launch.
                AUL_ConfigMgr.resetInstance();
                AUL_PluginMgr.resetInstance();
                // The intent must carry these extras, because packageName is dereferenced at the
                // comparison below.
                Bundle params = getIntent().getExtras();
                String packageName = params.getString("packageName");
		String secretKey = params.getString("secretKey");
                boolean debugMode = params.getBoolean("debugMode");
                
		super.setForcePackageName(packageName);
                super.setSecretKey(secretKey);
		super.setForceDebugMode(debugMode);
                super.onCreate(savedInstanceState);

                // Only the previewer's own package is marked as not loaded in AUP; every other
                // package is marked as loaded in AUP.
                if (packageName.equals("com.pribevel.aupreviewer")) {
                    AUL_ConfigMgr.getInstance().setLoadedInAUP(false);
                }
                else {
                    AUL_ConfigMgr.getInstance().setLoadedInAUP(true);
                }
	}



}
