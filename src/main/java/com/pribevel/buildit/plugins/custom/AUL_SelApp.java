/*
 * Shows a login form and, after a successful login, a list of apps to switch into. createView
 * stores the activity and a FrameLayout and fills the frame with an AUL_LoginView. That view
 * reports back through finishSuccessfulLogin with a JSONArray, and the callback swaps the form for
 * a ListView backed by AppsListViewAdapter. Tapping a row that has a domain name and a secret key
 * calls launchApp, which starts AUP_Activity and finishes the current activity. createView must
 * run before finishSuccessfulLogin, because the callback uses contentLayout and currentActivity.
 */
package com.pribevel.buildit.plugins.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUP_Activity;
import com.pribevel.buildit.plugins.AUL_Plugin;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.utils.AUL_Metrics;
import com.pribevel.buildit.widgets.AUL_LoginView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AUL_SelApp extends AUL_Plugin implements AUL_LoginView.OnLoginSuccessfulEventHandler {

	static final private String SCREEN_TYPE = "selApp";

	static public String getScreenType(){
		return SCREEN_TYPE;
	}
	
	static public void getContentFiles(AUL_Config config,
			AUL_ConfigMgr configMgr) {
		// unique, no content
	}

	/**
	 * Builds the package name from the first label of domainName, e.g. "shop.example.com" gives
	 * "com.pribevel.shop". domainName must contain a dot, or substring throws.
	 */
	static public void launchApp(Activity currentActivity, String domainName, String secretKey){
		final String packageName = "com.pribevel." + domainName.substring(0, domainName.indexOf("."));
		
        // The extras carry the derived package name, the secret key and the current debug flag to
        // AUP_Activity.
        Intent myIntent = new Intent(currentActivity, AUP_Activity.class);
        myIntent.putExtra("packageName", packageName);
        myIntent.putExtra("secretKey", secretKey);
        myIntent.putExtra("debugMode", AUL_Log.isDebug());
        
        currentActivity.startActivity(myIntent);
        // Finishing after the start removes this activity from the back stack, so Back does not
        // return to the list.
        currentActivity.finish();
	}
	
	private FragmentActivity currentActivity;
	
	private FrameLayout contentLayout;
	
	public AUL_SelApp(){
	}
	
	@Override
	public View createView(FragmentActivity activity) {
			
			AUL_SelApp.this.currentActivity = activity;
		
			contentLayout = new FrameLayout(activity);
			contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));		
			// Setting a listener makes the frame clickable, so touches on its empty areas stop
			// here instead of reaching views beneath it.
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					return;
				}
			});
			
			// A colour of 0 is replaced with white here, while the adapter replaces the same 0
			// with black for its rows.
			int backgroundColor = AUL_ConfigMgr.getInstance().getColourTableRow();
			
			if (backgroundColor == 0) {
				backgroundColor = Color.WHITE;
			}
			contentLayout.setBackgroundColor(backgroundColor);
			
			//Login View with call-back to finishSuccessfulLogin
			contentLayout.addView(new AUL_LoginView(activity, this));

			return contentLayout;
	}	

	@Override
	public boolean canHostBrandingBanner() {
		return false;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = createView(getActivity());

		// Set up particular frame UI requirements
		super.setupFrameUi();

		return view;
	}

	/**
	 * A RowHolder is stored as the tag of each row view, so recycled rows keep their TextView.
	 * getView rewrites its string fields on every call.
	 */
	static class RowHolder {		
		TextView appName;		
		String appId;
		String domainName;
		String secretKey;
	}
	
	/**
	 * Turns the app array from login into rows. Its colours are fixed when it is built: a
	 * background of 0 becomes black and a text colour of 0 becomes light grey.
	 */
	class AppsListViewAdapter extends BaseAdapter {
		
		FragmentActivity currentActivity;
		int backgroundColor;
		int textColor;
		JSONArray listOfApps;
		
		public AppsListViewAdapter(FragmentActivity activity, JSONArray listOfApps) {
			this.currentActivity = activity;
			
			this.backgroundColor = AUL_ConfigMgr.getInstance().getColourTableRow();
			if (backgroundColor == 0) {
				backgroundColor = Color.BLACK;
			}
			this.textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
			if (textColor == 0) {
				textColor = Color.LTGRAY;
			}
			this.listOfApps = listOfApps;
		}
		
		@Override
		public int getCount() {
			return listOfApps.length();
		}

		/**
		 * Returns null, after logging, when the index is out of range or the entry is not a JSON
		 * object. getView shows a blank row for null.
		 */
		@Override
		public Object getItem(int position) {
			JSONObject jSONObject = null;
			try {
				jSONObject = listOfApps.getJSONObject(position);
			} catch (JSONException E) {
				AUL_Log.e("AppsListViewAdapter", "Could not get JSON App Object");
			}
			return jSONObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder rowHolder;			

			// A new row is built only when no recycled view is offered. Its RowHolder is set as
			// the tag and read back in the else branch.
			if (convertView == null) {
				rowHolder = new RowHolder();

				// set up the row layout
				convertView = new LinearLayout(currentActivity);
				((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
				// set up the background selector for the row layout
				StateListDrawable bg = new StateListDrawable();
				// Pressed rows show white at alpha 150. The empty state set matches every state,
				// so it must be added last, because a StateListDrawable uses the first state that
				// matches.
				bg.addState(new int[] { android.R.attr.state_pressed },
						new ColorDrawable(Color.argb(150, 255, 255, 255)));
				bg.addState(new int[] {}, new ColorDrawable(
						backgroundColor));

				// setBackground exists from API 16 on, and older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					convertView.setBackground(bg);
				} else {
					// old method pre JellyBean
					convertView.setBackgroundDrawable(bg);
				}

				int padDp = 20;
				// 20 dp is converted to pixels for this activity and used on all four sides.
				int padPx = AUL_Metrics.dpiToPixels(padDp, currentActivity);
				convertView.setPadding(padPx, padPx, padPx, padPx);

				// setup the text view in this row, the ListView wants everything to be views
				rowHolder.appName = new TextView(currentActivity);
				// Names are kept to one line and cut with an ellipsis at the end.
				rowHolder.appName.setLines(1);
				rowHolder.appName.setEllipsize(TextUtils.TruncateAt.END);
				rowHolder.appName.setTextColor(textColor);
				LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				((LinearLayout) convertView).addView(rowHolder.appName, textViewLayout);

				convertView.setTag(rowHolder);
			} else {
				rowHolder = (RowHolder) convertView.getTag();
			}
						
			// A null or non-object entry gives an empty row that takes no tap.
			JSONObject jSONObject = null;
			try {
				jSONObject = (JSONObject) getItem(position);
				if (jSONObject == null){
					rowHolder.appName.setText("");
					// The listener must be cleared because a recycled row may still carry one from
					// its earlier position.
					convertView.setOnClickListener(null);
					return convertView; //Just an empty, blank row
				}
			}catch (ClassCastException e){
				return convertView; //Just an empty, blank row
			}
			
			// Each field is read on its own; a missing key leaves that field empty, not with the
			// value from the row's earlier use.
			try {
				rowHolder.appName.setText(jSONObject.getString("appName"));
			} catch (JSONException E) {
				rowHolder.appName.setText("");
			}
			
			try {
				rowHolder.appId = jSONObject.getString("appId");
			} catch (JSONException E) {
				rowHolder.appId = null;
			}
			
			try {
				rowHolder.domainName = jSONObject.getString("domainName");
			} catch (JSONException E) {
				rowHolder.domainName = null;
			}
			
			
			try {
				rowHolder.secretKey = jSONObject.getString("secretKey");
			} catch (JSONException E) {
				rowHolder.secretKey = null;
			}

			// Rows get a click listener only with a non-empty domain and key; any other row takes
			// no tap.
			if(checkNotEmpty(rowHolder.domainName) && checkNotEmpty(rowHolder.secretKey)) {
				// These are copied to final locals so the listener keeps this position's values
				// after the holder is rewritten for another position.
				final String domainName = rowHolder.domainName;
				final String secretKey = rowHolder.secretKey;
				
				convertView.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View view) {
						launchApp(currentActivity, domainName, secretKey);
					}					
				});
			} else {
				// This removes any listener a recycled row kept from a row that could launch an
				// app.
				convertView.setOnClickListener(null);
			}
				
			
			return convertView;
		}
		/**
		 * Returns true for a non-null string of length one or more, so a string of only spaces
		 * counts as not empty.
		 */
		private boolean checkNotEmpty(String value) {
			return value != null && value.length() != 0;
		}
	};
	
	@Override
	public void finishSuccessfulLogin(JSONArray listOfApps) {
		contentLayout.removeAllViews();
		int backgroundColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
		if (backgroundColor == 0) {
			backgroundColor = Color.LTGRAY;
		}
		contentLayout.setBackgroundColor(backgroundColor);
		
		ListView listView = new ListView(this.currentActivity);
		contentLayout.addView(listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));	
		AppsListViewAdapter appsListViewAdapter = new AppsListViewAdapter(this.currentActivity, listOfApps);
		listView.setAdapter(appsListViewAdapter);
	}

	@Override
	public boolean showCancelButton() {
		// Returns false for the login handler's cancel button query. onCancel below does nothing.
		return false;
	}

	@Override
	public void onCancel() {		
	}
}
