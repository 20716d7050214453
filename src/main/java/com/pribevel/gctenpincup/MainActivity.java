/*
 * Sets the secret key, app ID and debug flag, then runs the base activity's onCreate.
 */
package com.pribevel.gctenpincup;

import android.os.Bundle;

import com.pribevel.buildit.AUL_ActivityMain;

public class MainActivity extends AUL_ActivityMain {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
		/**
		 * Define App Specs
		 */
		super.setSecretKey("YOUR_SECRET_KEY");
		APP_ID = "YOUR_APP_ID";
		super.setForceDebugMode(getResources().getBoolean(R.bool.DEBUG_MODE));

		// Called last so the base class sees the values set above.
		super.onCreate(savedInstanceState);
	}

}
