package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pribevel.buildit.AUL_PluginMgr;

/**
 * View to allow user to use external application to open URL. Useful if a user needs to view a resource, such as a PDF file,
 * and there is no screen plugin available to handle the type of file.     
 *
 */
public class BI_OpenURLInExtAppButton extends AUL_Plugin {

    private static final String SCREEN_TYPE = "opnURLExtAppBtn";

    private FragmentActivity currentActivity;

    private AUL_PluginMgr pluginMgr;

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    @Override
    public View createView(FragmentActivity activity) {
        LinearLayout lay = new LinearLayout(activity);
        lay.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        lay.setBackgroundColor(Color.BLACK);
        return lay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View view = createView(this.getActivity());
        super.setupFrameUi();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this.getActivity();
        this.pluginMgr = AUL_PluginMgr.getInstance();
    }

    @Override
    public boolean canHostBrandingBanner() {
        return false;
    }
    
    /**
     * Static utility method which allows other classes to open a URL.
     * @param url The URL to open
     * @param activity The Activity responsible for the display of the URL
     */
    public static void onURLClick(String url, Activity activity){
    	//some url protocols are not recognized on android
    	//convert googlemaps:// urls and apple maps urls to google maps http urls
    	if (url.startsWith("googlemaps://")){
        	url = url.replace("googlemaps://", "http://maps.google.com/maps");
    	}else if(url.startsWith("http://maps.apple.com/")){
    		//apple maps scheme
    		url = url.replace("http://maps.apple.com/", "http://maps.google.com/maps");
    	}else if(url.startsWith("SMS:")){
    		//upper case SMS scheme is converted to lower case
    		url = url.replace("SMS:", "sms:");
    	}
    	
    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
        try{
        	activity.startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
        	// No application can handle this request.
        	String scheme = null;
        	if (url != null && url.contains(":")){
        		scheme = url.substring(0, url.indexOf(":"));
        	}
        	String message = "No application found to handle the link";
        	if (scheme != null){
        		message += " ("+scheme+")";
        	}
        	message += ".";
        	Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

}
