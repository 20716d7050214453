/*
 * Handles a WebView's loading feedback and link routing. It stacks a spinner layer and a hidden
 * "Unable to load page" panel over the given FrameLayout, shows the spinner from page start to
 * page finish, and shows the panel with the error text when a load fails. Every link loads in the
 * same WebView. tel:, mailto: and vnd.youtube: URLs arrive in onReceivedError as load errors and
 * are handed to the dialer, e-mail or external-app helpers.
 */
package com.pribevel.buildit.widgets;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.buildit.R;
import com.pribevel.buildit.plugins.BI_DialPhoneNumberButton;
import com.pribevel.buildit.plugins.BI_SendEmailButton;
import com.pribevel.buildit.plugins.BI_WebPage;

public class AUL_WebClient extends WebViewClient {

	private FragmentActivity currentActivity;
	/**
	 * Set when the failure panel is shown; it lets the panel survive the next onPageStarted.
	 */
	private boolean loadFailed = false;
	private LinearLayout loadingSpinner;
	private LinearLayout pageLoadFail;
	private LinearLayout spinWrapper;
	private TextView pageLoadFailText;
	private ProgressBar spinner;

	public AUL_WebClient(FragmentActivity thisActivity, FrameLayout overLayout){
		currentActivity = thisActivity;

		loadingSpinner = new LinearLayout(currentActivity);
		overLayout.addView(loadingSpinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		loadingSpinner.setGravity(Gravity.CENTER);
		
		pageLoadFail = new LinearLayout(currentActivity);
		// Added after the spinner layer, so the failure panel is drawn over it.
		overLayout.addView(pageLoadFail, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		pageLoadFail.setGravity(Gravity.CENTER);
		pageLoadFail.setBackgroundResource(R.drawable.default_portrait);
		pageLoadFailText = new TextView(currentActivity);
		pageLoadFail.addView(pageLoadFailText);
		pageLoadFailText.setGravity(Gravity.CENTER);
		pageLoadFailText.setText("Unable to load page");
		pageLoadFailText.setTextSize(30);
		pageLoadFailText.setTextColor(Color.BLUE);
		pageLoadFailText.setBackgroundColor(Color.parseColor("#11000000"));
		pageLoadFail.setVisibility(View.INVISIBLE);
		
		spinWrapper = new LinearLayout(currentActivity);
		loadingSpinner.addView(spinWrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		spinWrapper.setGravity(Gravity.CENTER);
		
		spinner = new ProgressBar(currentActivity, null, android.R.attr.progressBarStyle);
		spinner.setIndeterminate(true);
		spinWrapper.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon){
		super.onPageStarted(view, url, favicon);
		loadingSpinner.setVisibility(View.VISIBLE);
		
		// After a failure, the next page start only clears the flag and leaves the panel visible;
		// the start after that hides it.
		if(!loadFailed){

			pageLoadFail.setVisibility(View.INVISIBLE);
		}
		else{
			loadFailed = false;
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Only this exact asset URL is left to the WebView; every other link is loaded here and
		// reported as handled.
		if ("file:///android_asset/webkit/".equals(url)) 
		{
			return false;
		}
		else 
		{
			view.loadUrl(url);
			return true;
		}
	}

	@Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    {       
		// Backs up, or reloads the original URL when there is no history, so the view leaves the
		// failed URL; the URL then goes to an external app.
		if(failingUrl.startsWith("vnd.youtube:")){			

			if(view.canGoBack()){
				view.goBack();
			}
			else{
				view.loadUrl(view.getOriginalUrl());
			}
			Toast.makeText(currentActivity, "Opening the video in YouTube...", Toast.LENGTH_SHORT).show();
			BI_WebPage.throwURLToExternalApp(failingUrl, currentActivity);	
		}		
		else 
		{			
			if(failingUrl.startsWith("tel:")){
				if(view.canGoBack()){
					view.goBack();
				}
				// substring(4) drops "tel:", e.g. "tel:5551234" passes "5551234".
				BI_DialPhoneNumberButton.onCallButtonClick(failingUrl.substring(4), currentActivity, false);
			}
			else if(failingUrl.startsWith("mailto:")){
				if(view.canGoBack()){
					view.goBack();
				}
				// mailto: URLs are passed whole.
				BI_SendEmailButton.onEmailButtonClick(failingUrl, currentActivity);
			}
			else{
				
				// Handle the error
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the error description and the failing URL on separate lines.
				pageLoadFailText.setText(description + "\r\n" + failingUrl);
				pageLoadFail.setVisibility(View.VISIBLE);
				loadFailed = true;
			}
        }
    } 
	
	@Override 
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		// Hides only the spinner; a visible failure panel stays up.
		loadingSpinner.setVisibility(View.INVISIBLE);
	}
	
}
