package com.pribevel.buildit.plugins;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;

/**
 * Screen for opening the address specified in mapDestStreetAddress in the maps application
 * on the unit. The view itself only shows the screen type.
 */
public class BI_OpenAddressInMapsAction extends AUL_Plugin {

    private static final String SCREEN_TYPE = "openAddrInGoogleMapsAction";
    public static final String ADDRESS = "mapDestStreetAddress";

    public static String getScreenType() {
        return SCREEN_TYPE;
    }
    
    public static void getContentFiles(AUL_Config json, AUL_ConfigMgr config) {
    }

    @Override
    public boolean canHostBrandingBanner() {
        return false;
    }
    
    @Override
    public View createView(final FragmentActivity activity) {
        LinearLayout lay = new LinearLayout(activity);
        
        lay.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        lay.setBackgroundColor(Color.GRAY);
        lay.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        // Placeholder view; the address is opened through openMap or launchMapIntent, not by this
        // view.
        text.setText(getScreenType());
        text.setTextColor(Color.WHITE);
        text.setTextSize(40);
        lay.addView(text);
        
        return lay;
    }
    
    /**
     * Tries the geo: URI first and falls back to a Google Maps web URL if no app handles it. A
     * toast is shown if neither works. The address is encoded whole, reserved characters included,
     * and a null address throws.
     */
    public static void launchMapIntent(Context context, String address){
		//attempt to open using geo schema
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  
        Uri.parse("geo:0,0?q="+Uri.encode(address)));
         
    	try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e){
			//if fails attempt to open using http url
			String mapURL = "http://maps.google.com/maps?daddr="+Uri.encode(address);//format to handle spaces
			intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mapURL));
			try{
				context.startActivity(intent);
            }
            catch(ActivityNotFoundException e2) {
				Toast.makeText(context, "Could not find map application on your device.", Toast.LENGTH_SHORT).show();
            }
		}
    }
    
    /**
     * streetAddr may be null if the key is missing, and launchMapIntent does not guard against
     * that.
     */
    public void openMap(FragmentActivity activity){
    	String streetAddr = getConfig().stringForKey(ADDRESS);    	
    	BI_OpenAddressInMapsAction.launchMapIntent(activity, streetAddr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = createView(this.getActivity());
        super.setupFrameUi();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
