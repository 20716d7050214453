/*
 * Shows the configured text in a vertically scrolling TextView, picks fallback colours when the
 * config leaves them unset and aligns the text from a numeric setting.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;

/**
 * Displays plain text in a scroll view, aligned according to the fontJustification attribute
 * text coloured using table row text colour attribute 
 */
public class BI_PlainText extends AUL_Plugin {

	private static final String KEY_TEXT = "plnTxt";
	private static final String KEY_TEXT_ALIGN = "fontJustification";
    private static final String SCREEN_TYPE = "plnTxtPlgn";

    public static String getScreenType() {
        return SCREEN_TYPE;
    }
    
    public static void getContentFiles(AUL_Config json, AUL_ConfigMgr configMgr) {
    }

    @Override
    public boolean canHostBrandingBanner() {
        // Returns true, so this screen accepts the branding banner.
        return true;
    }

    @Override
    public View createView(FragmentActivity activity) {
    	// A colour of 0 means unset. The background is settled first and the text colour is then
    	// picked against it. With both unset, the background becomes black (0 is not Color.BLACK)
    	// and the text white; black text with no background gets a white background.
    	int background = AUL_ConfigMgr.getInstance().getColourBackground();
		int textColour = AUL_ConfigMgr.getInstance().getColourTableRowText();

		//if no background colour is set define one
		if (background == 0){
			if (textColour == Color.BLACK ){
				background = Color.WHITE;
			}else{
				background = Color.BLACK;
			}
		}

		if (textColour == 0){
			if (background == Color.BLACK){
				textColour = Color.WHITE;
			}else{
				textColour = Color.BLACK;
			}
		}
    	//need to use scroll view so text doesent go off screen
		ScrollView scrollView = new ScrollView(activity);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollView.setPadding(10, 10, 10, 10);
		scrollView.setBackgroundColor(background);
    	TextView tv = new TextView(activity);
				
		//create textview
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setTextColor(textColour);
        // A missing key leaves the TextView empty.
        String text = getConfig().stringForKey(KEY_TEXT);
		if (text != null) {
			tv.setText(text);
		}
		//set the text align
		int align = getConfig().intForKey(KEY_TEXT_ALIGN);
		if (align == 1){
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		else if (align == 2){
			tv.setGravity(Gravity.RIGHT);
		}else{
			tv.setGravity(Gravity.LEFT);
		}
		// A ScrollView takes a single direct child, this TextView.
		scrollView.addView(tv);
		return scrollView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built before setupFrameUi is called.
        View view = createView(this.getActivity());
        super.setupFrameUi();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    
}
