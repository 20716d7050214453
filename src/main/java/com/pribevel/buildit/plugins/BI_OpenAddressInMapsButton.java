/*
 * Builds a full-width button, captioned from the config key "t", that opens the configured street
 * address in a maps application through BI_OpenAddressInMapsAction.launchMapIntent. Colours come
 * from AUL_ConfigMgr. The button's background is a state list of layered drawables that gives
 * rounded corners, a gradient and a darker look while pressed.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;

/**Shows a button on a page which opens the configured address in the maps application
 * 
 *
 */
public class BI_OpenAddressInMapsButton extends AUL_Plugin {

    private static final String SCREEN_TYPE = "openAddrInMapsAppButton";

    public static String getScreenType() {
        return SCREEN_TYPE;
    }
    
    public static void getContentFiles(AUL_Config json, AUL_ConfigMgr config) {
    }

    @Override
    public View createView(final FragmentActivity activity) {
		
    	//layout
        LinearLayout lay = new LinearLayout(activity);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lay.setLayoutParams(layoutParams);
        
        // One variable is reused: first it holds the layout's background colour, then the button's
        // base colour, taken from the table row colour.
        int backgroundColor = 0;
    	//layout uses the background colour
		backgroundColor = AUL_ConfigMgr.getInstance().getColourBackground();
        lay.setBackgroundColor(backgroundColor);
        
    	//background colour of button defaults to table row colour
		backgroundColor = AUL_ConfigMgr.getInstance().getColourTableRow();

		//get the correct text colour for the row default to black
		int textColor = AUL_ConfigMgr.getInstance().getColourTableRowText();
		// A text colour of 0 is read as unset and replaced with black.
		if (textColor == 0){
			textColor = Color.BLACK;
		}
		
		String caption = getConfig().stringForKey("t");
        
		//build button and add listener to it
		Button button = new Button(activity);
			
		button.setBackgroundColor(backgroundColor);
		button.setTextColor(textColor);
        button.setText(caption);
        
        //create clickable layer beneath button - also provides rounded corners and click animation
		
		float[] outerRadii = new float[8];
		// Eight values, an x and a y radius for each of the four corners, all set to 10 px.
		for (int i=0;i<8;i++){
			outerRadii[i] = 10.0f;
		}
		ShapeDrawable backgroundShape = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
		backgroundShape.getPaint().setColor(backgroundColor);
		// From top to bottom the gradient runs from translucent white through the base colour to
		// translucent black, giving a raised look.
		GradientDrawable backgroundGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] {Color.argb(100, 255, 255, 255), backgroundColor , backgroundColor, Color.argb(100, 0, 0, 0)});
		backgroundGradient.setShape(GradientDrawable.RECTANGLE);
		backgroundGradient.setCornerRadius(10.0f);
	    // Insetting the gradient 3 px on each side lets the solid rounded shape beneath show as a
	    // 3 px border.
	    final Drawable backgroundLayer = new LayerDrawable(new Drawable[]{backgroundShape, backgroundGradient});
	    ((LayerDrawable) backgroundLayer).setLayerInset(1, 3, 3, 3, 3);
	    final GradientDrawable pressedLayer = new GradientDrawable();
	    pressedLayer.setShape(GradientDrawable.RECTANGLE);
	    pressedLayer.setCornerRadius(10.0f);
	    pressedLayer.setColor(Color.argb(150, 30, 30, 30));
	    // The pressed state draws a translucent dark rounded rectangle over the normal background.
	    final Drawable layerList = new LayerDrawable(new Drawable[]{backgroundLayer, pressedLayer});
	    StateListDrawable stateBg = new StateListDrawable();
		// The pressed entry must be added first, because states are matched in order and the empty
		// set matches any state, so a later pressed entry would never be reached.
		stateBg.addState(new int[]{android.R.attr.state_pressed}, layerList);
		stateBg.addState(new int[]{}, backgroundLayer);
		// setBackground exists only from API 16 (Jelly Bean); older versions use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			button.setBackground(stateBg);
		}else{
			button.setBackgroundDrawable(stateBg);
		}
		
		button.setOnClickListener(new View.OnClickListener(){

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// The address is read from the config at click time, and an empty address does
				// nothing.
				String address = getAddress();
				if (!"".equals(address)){
					BI_OpenAddressInMapsAction.launchMapIntent(activity, address);	
				}
				
			}
		});
        // Draws the button at 90% width around its centre, leaving a margin on each side within
        // the full-width layout.
        button.setScaleX(0.9f);
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lay.addView(button);
        lay.setPadding(0, 10, 0, 10);
        return lay;
    }
    
    
    
    private String getAddress() {
    	return getConfig().stringForKey(BI_OpenAddressInMapsAction.ADDRESS);
	}



	@Override
	public boolean canHostBrandingBanner() {
		return false;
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
