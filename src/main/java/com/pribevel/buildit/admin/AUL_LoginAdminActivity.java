/*
 * Shows an AUL_LoginView as the whole screen and acts on its callbacks. A successful login opens
 * the notification admin screen only when a non-empty PushWoosh application code is configured;
 * otherwise a toast explains why and the user stays here. Cancel simply closes the screen.
 */
package com.pribevel.buildit.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.widgets.AUL_LoginView;

import org.json.JSONArray;

public class AUL_LoginAdminActivity extends Activity implements AUL_LoginView.OnLoginSuccessfulEventHandler{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AUL_LoginView loginView = new AUL_LoginView(this, this);
		setContentView(loginView);	
	}

	@Override
	public void finishSuccessfulLogin(JSONArray listOfApps) {
		if (AUL_ConfigMgr.getInstance().getPushWooshApplicationCode() != null && 
			AUL_ConfigMgr.getInstance().getPushWooshApplicationCode().length() > 0) {
			
			Intent intent = new Intent(this, AUL_NotificationAdminActivity.class);
			startActivity(intent);
			
			// Finishing takes the login screen off the back stack, so Back from the admin screen
			// does not return to it.
			finish();
		}
		else {
			Toast.makeText(this, "Your app is not configured for Push Notifications", Toast.LENGTH_SHORT).show();	
		}
	}

	@Override
	public boolean showCancelButton() {
		// Returning true asks the login view to offer a cancel button, which leads to onCancel.
		return true;
	}

	@Override
	public void onCancel() {
		finish();
	}
	
}
