/*
 * Text strip, 20 dp high and aligned to its parent's bottom, whose background follows the
 * configured tab bar colour. A transparent tab colour is replaced by black, and the text is black
 * only when the background is exactly white, otherwise white.
 */
package com.pribevel.buildit.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.utils.AUL_Metrics;

public class AUL_BrandingView extends TextView {

	public AUL_BrandingView(Context context) {
		super(context);
		setText("Powered By: www.builder-site.example");
		
		int bgColor = AUL_ConfigMgr.getInstance().getColourTabBar();
		
		if (bgColor == Color.TRANSPARENT) {
			bgColor = Color.BLACK;
		}
		
		int textColor = Color.WHITE;
		
		if (bgColor == Color.WHITE) {
			textColor = Color.BLACK;
		}
		
		setTextColor(textColor);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(bgColor);
		// The context is cast to FragmentActivity for the dp-to-pixel conversion, so constructing
		// this with any other kind of context throws ClassCastException.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
																				   AUL_Metrics.dpiToPixels(20, (FragmentActivity)context));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		setLayoutParams(layoutParams);
	}
}
