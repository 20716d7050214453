/*
 * Opens the admin login screen when a two-finger five-tap gesture lands on the view using this
 * listener. Each touch goes to an anonymous detector, whose callback starts AUL_LoginAdminActivity
 * only if the app is loaded in AUP or has a non-empty PushWoosh application code, and the
 * configured domain name is not the previewer host.
 */
package com.pribevel.buildit.admin;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.utils.AUL_SimpleTwoFinger5TapsDetector;

public class AUL_AdminTouchListener implements View.OnTouchListener{

Activity activity;

public AUL_AdminTouchListener(Activity activity) {
	this.activity = activity;
}

AUL_SimpleTwoFinger5TapsDetector multiTouchListener = new AUL_SimpleTwoFinger5TapsDetector() {

	@Override
	public void onTwoFingerFiveTaps() {
		if ((AUL_ConfigMgr.getInstance().isLoadedInAUP() || 
				(AUL_ConfigMgr.getInstance().getPushWooshApplicationCode() != null && AUL_ConfigMgr.getInstance().getPushWooshApplicationCode().length() > 0)) &&
				!AUL_ConfigMgr.getInstance().getDomainName().equals("previewer.host.example")) {
		
			Intent intent = new Intent(activity, AUL_LoginAdminActivity.class);
			activity.startActivity(intent);
		}
	}

	};			
			
			
@Override
public boolean onTouch(View view, MotionEvent motionEvent) {
	// The detector's return value is returned as is, so it decides whether this view consumes the
	// touch.
	return multiTouchListener.onTouchEvent(motionEvent);
}
	
}
