/*
 * Lets an admin write a notification with an expiry in hours and send it as a PushWoosh push, an
 * in-app notification, or both. The form is built in code; the three target tabs share one click
 * listener that calls updateTarget, which recolours the tab drawables and sets selectedTarget.
 * sendPushNotification validates the input, overlays a spinner and starts one or both halves: an
 * AsyncTask for the push, and a download, edit and upload of a plist notifications file for
 * in-app. The halves share pushStatus and inAppStatus, and each completion handler reads the other
 * half's status to decide whether to remove the spinner, clear the form, or switch the target to
 * the half that failed so only that half is retried.
 */
package com.pribevel.buildit.admin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_Metrics;
import com.pribevel.buildit.utils.AUL_NotificationsMgr;
import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class AUL_NotificationAdminActivity extends Activity {

	private FrameLayout contentLayout;
	private EditText message, expiry;	
	
	private GradientDrawable pushOnlyGD, inAppOnlyGD, bothGD;
	
	private ProgressBar spinner;
	
	/**
	 * These codes are stored as view tags and later compared with ==; that works because
	 * selectedTarget is only ever set to these same String objects, either directly or through a
	 * tag's toString, which returns the string itself.
	 */
	private final String PUSH_ONLY = "0", IN_APP_ONLY = "1", BOTH = "2";
	
	/**
	 * Starts as BOTH, matching the Both tab, which is the one drawn filled when the form is built.
	 */
	private String selectedTarget = BOTH;
	
	/**
	 * Both statuses are reset on each send: pending for a half that is sent, success for a half
	 * that is not.
	 */
	private final int STATUS_PENDING = 0, STATUS_SUCCESS = 1, STATUS_FAILURE = -1;
	private int pushStatus, inAppStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentLayout = new FrameLayout(this);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		contentLayout.setBackgroundResource(R.drawable.pribevel_bg_without_logo);

		setContentView(contentLayout);
		// The form goes into contentLayout, a FrameLayout, so the spinner added later to the same
		// layout floats centred above it.
		addPushNotificationFormView();
		
	}
	
	/**
	 * setBackground exists only from Jelly Bean on; each background below falls back to the
	 * deprecated setBackgroundDrawable on older devices, which is why both warnings are
	 * suppressed.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void addPushNotificationFormView(){
		
		// Clearing first means a second call replaces the form instead of stacking another copy.
		contentLayout.removeAllViews();
		
		//Base Layout
		LinearLayout formLayout = new LinearLayout(this);
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		formLayout.setPadding(AUL_Metrics.dpiToPixels(20, this), AUL_Metrics.dpiToPixels(20, this),AUL_Metrics.dpiToPixels(20, this), AUL_Metrics.dpiToPixels(20, this));
		
		//Label
		TextView label = new TextView(this);
		label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setPadding(0, 0, 0, AUL_Metrics.dpiToPixels(20, this));
		label.setText("Create a Push Notification");
		label.setTextColor(Color.WHITE);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		formLayout.addView(label);
		
		//First Field
		message = new EditText(this);
		message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		message.setLines(5);
		message.setHint("Push Notification");
		
		GradientDrawable messageGD = new GradientDrawable();
		messageGD.setColor(Color.WHITE);
		messageGD.setCornerRadius(20);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			message.setBackground(messageGD);
		else
			message.setBackgroundDrawable(messageGD);
		
		formLayout.addView(message);
		
		//Expiry Base Layout
		LinearLayout expiryLayout = new LinearLayout(this);
		expiryLayout.setOrientation(LinearLayout.HORIZONTAL);
		expiryLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		expiryLayout.setPadding(0, AUL_Metrics.dpiToPixels(20, this), 0, AUL_Metrics.dpiToPixels(10, this));
		
		//Expiry Text (Start)
		TextView expiryTextStart = new TextView(this);
		expiryTextStart.setText("Expire After: ");
		expiryTextStart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		expiryLayout.addView(expiryTextStart);

		//Expiry Field
		expiry = new EditText(this);
		expiry.setLayoutParams(new LinearLayout.LayoutParams(AUL_Metrics.dpiToPixels(80, this), LinearLayout.LayoutParams.WRAP_CONTENT));
		// The number keyboard limits input to digits, but the text can still be empty or too large
		// for an int, so sendPushNotification still checks it.
		expiry.setInputType(InputType.TYPE_CLASS_NUMBER);
		expiry.setHint("0");
		expiry.setMaxLines(1);
		
		GradientDrawable expiryGD = new GradientDrawable();
		expiryGD.setColor(Color.WHITE);
		expiryGD.setCornerRadius(20);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			expiry.setBackground(expiryGD);
		else
			expiry.setBackgroundDrawable(expiryGD);
		
		expiryLayout.addView(expiry);
		
		//Expiry Text (End)
		TextView expiryTextEnd = new TextView(this);
		expiryTextEnd.setText(" hours");
		expiryTextEnd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		expiryLayout.addView(expiryTextEnd);
		
		//Add Expiry Layout
		formLayout.addView(expiryLayout);
		
		//Target Tabs
		LinearLayout targetLayout = new LinearLayout(this);
		targetLayout.setOrientation(LinearLayout.HORIZONTAL);
		targetLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AUL_Metrics.dpiToPixels(80, this)));
		// A weight sum of 3, with each tab at width 0 and weight 1, splits the row into three
		// equal columns.
		targetLayout.setWeightSum(3);
		targetLayout.setPadding(0, AUL_Metrics.dpiToPixels(10, this), 0, AUL_Metrics.dpiToPixels(20, this));
		
		// One params object is shared by all three tabs because they need identical sizing.
		LinearLayout.LayoutParams targetLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		TextView pushOnly = new TextView(this);
		pushOnly.setTag(PUSH_ONLY);
		pushOnly.setText("Push only");
		pushOnly.setTextColor(Color.WHITE);
		pushOnly.setGravity(Gravity.CENTER);
		pushOnly.setLayoutParams(targetLayoutParams);
		
		pushOnlyGD = new GradientDrawable();
		// Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so only the
		// left corners are rounded; the Both tab mirrors this on the right and the middle tab
		// stays square.
		pushOnlyGD.setCornerRadii(new float[] { 20, 20, 0, 0, 0, 0, 20, 20 });
		pushOnlyGD.setColor(Color.TRANSPARENT);
		// Only the fill changes on selection; the blue stroke keeps every tab outlined.
		pushOnlyGD.setStroke(2, Color.BLUE);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			pushOnly.setBackground(pushOnlyGD);
		else
			pushOnly.setBackgroundDrawable(pushOnlyGD);
		
		targetLayout.addView(pushOnly);

		TextView inAppOnly = new TextView(this);
		inAppOnly.setTag(IN_APP_ONLY);
		inAppOnly.setText("In app only");
		inAppOnly.setTextColor(Color.WHITE);
		inAppOnly.setGravity(Gravity.CENTER);
		inAppOnly.setLayoutParams(targetLayoutParams);
		
		inAppOnlyGD = new GradientDrawable();
		inAppOnlyGD.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		inAppOnlyGD.setColor(Color.TRANSPARENT);
		inAppOnlyGD.setStroke(2, Color.BLUE);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			inAppOnly.setBackground(inAppOnlyGD);
		else
			inAppOnly.setBackgroundDrawable(inAppOnlyGD);
		
		targetLayout.addView(inAppOnly);

		TextView both = new TextView(this);
		both.setTag(BOTH);
		both.setText("Both");
		both.setTextColor(Color.WHITE);		
		both.setGravity(Gravity.CENTER);
		both.setLayoutParams(targetLayoutParams);
		
		bothGD = new GradientDrawable();
		bothGD.setCornerRadii(new float[] { 0, 0, 20, 20, 20, 20, 0, 0 });
		// Both starts filled, matching the starting value of selectedTarget.
		bothGD.setColor(Color.BLUE);
		bothGD.setStroke(2, Color.BLUE);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			both.setBackground(bothGD);
		else
			both.setBackgroundDrawable(bothGD);
		
		targetLayout.addView(both);
			
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tab's tag is its target code, so one listener serves all three tabs.
				updateTarget(view.getTag().toString());
			}
		};
		
		pushOnly.setOnClickListener(listener);
		inAppOnly.setOnClickListener(listener);
		both.setOnClickListener(listener);
			
		formLayout.addView(targetLayout);
		
		//Send Button
		Button sendButton = new Button(this);
		sendButton.setText("Send");
		sendButton.setTextColor(Color.WHITE);
		
		//Unpressed Status
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.argb(100, 255, 255, 255), Color.BLUE, Color.BLUE, Color.argb(100, 0, 0, 0)});
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(10);
		
		// Pressed Status (Darken everything by 60%)
		GradientDrawable darkMask = new GradientDrawable();
		darkMask.setShape(GradientDrawable.RECTANGLE);
		darkMask.setCornerRadius(10);
		// For the pressed state, this semi-opaque dark layer is drawn over gd to dim the button.
		darkMask.setColor(Color.argb(150, 30, 30, 30));
		Drawable[] drawables = { gd, darkMask };

		LayerDrawable pressedDrawable = new LayerDrawable(drawables);

		// List the states
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		// The empty state set matches any state and StateListDrawable uses the first match, so
		// this entry must come after the pressed one.
		states.addState(new int[] {}, gd);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			sendButton.setBackground(states);
		else
			sendButton.setBackgroundDrawable(states);			
	
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendPushNotification();
			}
		});

		formLayout.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		contentLayout.addView(formLayout);
		
	}
		
	private void sendPushNotification() {
		
		// A send still in flight shows its spinner; Send waits until it is removed.
		if (spinner != null && spinner.getParent() != null)
			return;
		
		// Statuses are reset before validation; a half that is not part of this send counts as
		// done, so the other half's result alone ends the send.
		pushStatus = selectedTarget == IN_APP_ONLY ? STATUS_SUCCESS : STATUS_PENDING;
		inAppStatus = selectedTarget == PUSH_ONLY ? STATUS_SUCCESS : STATUS_PENDING;
		
		// A message or expiry left empty stops the send here, with statuses reset but no spinner
		// added, so the next press starts over.
		if (message == null ||
			expiry == null ||
			message.getText() == null ||
			"".equals(message.getText().toString()) ||
			expiry.getText() == null ||
			"".equals(expiry.getText().toString()))
		
			Toast.makeText(this, "All fields are mandatory", Toast.LENGTH_SHORT).show();
		else {
			
			int iExpiry;
			try {
				// Example: "99999999999" can be typed on the number keyboard but does not fit in
				// an int, so parseInt throws and the catch shows a toast.
				iExpiry = Integer.parseInt(expiry.getText().toString());
			}
			catch(NumberFormatException e) {
				Toast.makeText(this, "Expiry must be a number", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Accepted range is 1 to 168 hours: the hint value 0 is rejected as missing, 169 as
			// too long.
			if (iExpiry <= 0) 
				Toast.makeText(this, "Expiry is mandatory", Toast.LENGTH_SHORT).show();
			else if (iExpiry > 168)
				Toast.makeText(this, "Maximum expiry is 168 hours", Toast.LENGTH_SHORT).show();
			else {
				// The spinner shows while this send is in flight; the last half to finish removes it.
				spinner = new ProgressBar(this,null,android.R.attr.progressBarStyle);  
		         spinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		         contentLayout.addView(spinner);
		         
				// The two halves run asynchronously, so either can finish first; the status fields
				// let each handler react to the other's outcome.
				if (selectedTarget == BOTH || PUSH_ONLY == selectedTarget)
					sendPushWooshNotification();
				
				if (selectedTarget == BOTH || IN_APP_ONLY == selectedTarget)
					sendInAppNotification();
			}
		}
	}
	
	private void sendPushWooshNotification(){
		
		// The text is read here on the main thread because doInBackground must not touch the
		// EditText.
		final String text = message.getText().toString();
		AsyncTask<Void, Void, Boolean> pushAsyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground( Void ... voids ) {
            	
				// Runs off the main thread; the returned flag picks the branch in onPostExecute.
				return AUL_NotificationsMgr.createPushWooshMessage(text);
            }

            @Override
            protected void onPostExecute( Boolean status ) {
            	
				// onPostExecute already runs on the main thread, so runOnUiThread runs this at
				// once; the spinner is removed only if in-app is not part of this send or has
				// already finished.
				AUL_NotificationAdminActivity.this.runOnUiThread(new Runnable() {
				     public void run() {
				    	 if (selectedTarget == PUSH_ONLY || inAppStatus != STATUS_PENDING) {
								contentLayout.removeView(spinner);
				    	 }
				     }
				});

            	if (status) {
					Toast.makeText(AUL_NotificationAdminActivity.this, "Push Notification sent with success", Toast.LENGTH_SHORT).show();
					pushStatus = STATUS_SUCCESS;

					// Example with Both: if in-app already succeeded, this success clears the
					// form; if in-app is still pending, nothing happens here and clearing is left
					// to its handler.
					if ((selectedTarget == PUSH_ONLY || inAppStatus == STATUS_SUCCESS) && pushStatus == STATUS_SUCCESS) {
						resetForm();
					}
					else if (inAppStatus == STATUS_FAILURE) {
						// In-app failed earlier, so the target becomes In app only and the next
						// Send retries just that half without sending the push again.
						updateTarget(IN_APP_ONLY);
					}
            	}
            	else {
					Toast.makeText(AUL_NotificationAdminActivity.this, "Error, Push Notification was not sent", Toast.LENGTH_SHORT).show();
					pushStatus = STATUS_FAILURE;

					if (inAppStatus == STATUS_SUCCESS) {
						// Push failed after in-app succeeded, so only the push is retried next; if
						// in-app is still pending, its upload handler switches the target instead.
						updateTarget(PUSH_ONLY);
					}
            	}
            }

        };
        
        pushAsyncTask.execute();			
	}
	
	private void resetForm(){
		
		// Only the text is cleared; the selected target and tab colours stay as they are.
		message.setText("");
		expiry.setText("");
	}
	
	private void sendInAppNotification(){
				
		// Both values are read now so the network callbacks use what was validated, even if the
		// fields change meanwhile.
		final String text = message.getText().toString(), hours = expiry.getText().toString();
		// Only responses with one of these content types are accepted for the downloaded
		// notifications file.
		BinaryHttpResponseHandler responseHandler = new BinaryHttpResponseHandler(new String[] {"application/x-plist", "application/plist", "text/xml", "text/plain"}) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					
					try {
						// A body that is not a plist array fails the cast and lands in the catch
						// below as a failed in-app send.
						NSArray plist = (NSArray) PropertyListParser.parse( binaryData );
						plist = AUL_NotificationsMgr.removeOldNotifications(plist);
						plist = AUL_NotificationsMgr.addNotification(plist, text, hours);
						// On success the new list is uploaded, and UploadResponseHandler reports
						// the final in-app outcome.
						AUL_NotificationsMgr.uploadInAppNotificationsFile(AUL_NotificationAdminActivity.this, plist, new UploadResponseHandler());
					}
					catch(Exception e) {
						Toast.makeText(AUL_NotificationAdminActivity.this, "Error, In-App notification was not sent", Toast.LENGTH_SHORT).show();
						inAppStatus = STATUS_FAILURE;
						
						// The spinner goes only when push is not part of this send or has already
						// finished, mirroring the check in the push handler.
						if (selectedTarget == IN_APP_ONLY || pushStatus != STATUS_PENDING) {
							contentLayout.removeView(spinner);
						}
						if (pushStatus == STATUS_SUCCESS) {
							// Push already succeeded, so the next Send retries only the in-app
							// half.
							updateTarget(IN_APP_ONLY);
						}
					}					
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
					
					// Stays true for any status other than 404, and for a 404 whose new file
					// cannot be built or uploaded.
					boolean processError = true;
					// No notifications file yet: start a new one
					if (statusCode == 404) {
						NSArray plist = new NSArray();
						try {
							plist = AUL_NotificationsMgr.addNotification(plist, text, hours);
							AUL_NotificationsMgr.uploadInAppNotificationsFile(AUL_NotificationAdminActivity.this, plist, new UploadResponseHandler());
							// Cleared only after the upload has started; an exception before this
							// leaves the flag set and takes the error path.
							processError = false;
						} catch (Exception e) {
						}
					}
					
					if (processError) {
						Toast.makeText(AUL_NotificationAdminActivity.this, "Error, In-App notification was not sent", Toast.LENGTH_SHORT).show();
						inAppStatus = STATUS_FAILURE;
						
						if (selectedTarget == IN_APP_ONLY || pushStatus != STATUS_PENDING) {
							contentLayout.removeView(spinner);
						}
						if (pushStatus == STATUS_SUCCESS) {
							updateTarget(IN_APP_ONLY);
						}
					}
				}
		};
		
		// The handler above continues the chain once the download returns.
		AUL_NotificationsMgr.downloadInAppNotificationsFile(responseHandler);
	}
	
	/**
	 * Clears all three fills, then fills the chosen tab; any code other than push-only or
	 * in-app-only selects Both. Setting the colour on the shared GradientDrawable objects redraws
	 * the tabs without touching the views.
	 */
	private void updateTarget(String target) {

		pushOnlyGD.setColor(Color.TRANSPARENT);
		inAppOnlyGD.setColor(Color.TRANSPARENT);
		bothGD.setColor(Color.TRANSPARENT);
		
		if (target.equals(PUSH_ONLY)){
			pushOnlyGD.setColor(Color.BLUE);
		}
		else if (target.equals(IN_APP_ONLY)){
			inAppOnlyGD.setColor(Color.BLUE);
		}
		else {
			bothGD.setColor(Color.BLUE);
		}
		
		selectedTarget = target;
	}	
	
	/**
	 * Last step of the in-app half: the upload's text body decides the result, and only the exact
	 * body "success" counts as sent.
	 */
	class UploadResponseHandler extends TextHttpResponseHandler {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, String response) {

			if (selectedTarget == IN_APP_ONLY || pushStatus != STATUS_PENDING) {
				contentLayout.removeView(spinner);
			}
			
			if ("success".equals(response)) {
				inAppStatus = STATUS_SUCCESS;
				Toast.makeText(AUL_NotificationAdminActivity.this, "In-App Notification sent with success", Toast.LENGTH_SHORT).show();
				
				// Example with Both: if push already succeeded, the form is cleared; if push is
				// still pending, the push handler clears it later.
				if ((selectedTarget == IN_APP_ONLY || pushStatus == STATUS_SUCCESS) && inAppStatus == STATUS_SUCCESS) {
					resetForm();
				}
				else if (pushStatus == STATUS_FAILURE) {
					// Push failed earlier, so the next Send retries only the push.
					updateTarget(PUSH_ONLY);
				}
			}
			else {
				// Any other body is shown to the user as is and treated as a failed in-app send.
				Toast.makeText(AUL_NotificationAdminActivity.this, response, Toast.LENGTH_SHORT).show();
				inAppStatus = STATUS_FAILURE;
				if (pushStatus == STATUS_SUCCESS) {
					updateTarget(IN_APP_ONLY);
				}
			}
		}
		
		@Override
		public void onFailure(String response, Throwable error) {
			// A failed upload request is handled like a failed download: toast, failure status,
			// spinner removal and a retarget when push already succeeded.
			Toast.makeText(AUL_NotificationAdminActivity.this, "Error, In-App notification was not sent", Toast.LENGTH_SHORT).show();
			inAppStatus = STATUS_FAILURE;
			
			if (selectedTarget == IN_APP_ONLY || pushStatus != STATUS_PENDING) {
				contentLayout.removeView(spinner);
			}
			
			if (pushStatus == STATUS_SUCCESS) {
				updateTarget(IN_APP_ONLY);
			}
		} 
	}

}
