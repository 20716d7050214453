/*
 * Button whose background is built in code as a state list of two rounded rectangles, grey and
 * dark grey, each with the same corner radii, chosen from the view's drawable state.
 */
package com.pribevel.buildit.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.widget.Button;

public class AUL_Button extends Button {

	@SuppressLint("NewApi")
	public AUL_Button(Context context) {
		super(context);
		// The eight values are x and y radii for the four corners, in pixels rather than dp, so
		// the rounding looks smaller on denser screens.
		float[] roundedCorners = new float[] { 20, 20, 20, 20, 20, 20, 20, 20 };
		RoundRectShape rr = new RoundRectShape(roundedCorners, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);		
		drawable.getPaint().setColor(Color.GRAY);
		RoundRectShape rr2 = new RoundRectShape(roundedCorners, null, null);
		ShapeDrawable drawable2 = new ShapeDrawable(rr2);		
		drawable2.getPaint().setColor(Color.DKGRAY);
		StateListDrawable drawables = new StateListDrawable();
		drawables.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_window_focused }, drawable);
		drawables.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_pressed }, drawable2);
		// setBackground exists only from API 16 (Jelly Bean); older releases need the deprecated
		// setBackgroundDrawable, and the NewApi suppression on the constructor covers the newer
		// call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(drawables);
		} else {
			setBackground(drawables);
		}
	}
}
