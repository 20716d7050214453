package com.pribevel.buildit.widgets.icoSz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_BitmapTools;

/**
 * Medium icon that fills its LinearLayout slot and shows a darker image while pressed or focused.
 */
public class AUL_IcoSzM extends AUL_IcoSzFrame {
	private static final float ICOSZM_CURVE_RADIUS = 20f;

	public AUL_IcoSzM(Context context) {
		super(context, null, android.R.attr.borderlessButtonStyle);
		setupView();
	}

	private void setupView() {
		// Sets the shared static type, affecting getIcoType for every frame.
		this.setIcoType(AUL_IcoSzFrame.IcoSzGroup.icoSzM.toString());
		LinearLayout.LayoutParams imageButtonLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT,
				1.0f);
		imageButtonLayoutParams.gravity = Gravity.CENTER;
		this.setLayoutParams(imageButtonLayoutParams);
		this.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Routed through setImageBitmap so any drawable also gets the pressed-state list.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		Bitmap bitmap = AUL_BitmapTools.drawableToBitmap(drawable);
		this.setImageBitmap(bitmap);
	}

	public void loadIconBitmap(String iconName) {
		Bitmap baseIcon;
		Bitmap finishedIcon;

		//1. check cache
		finishedIcon = AUL_ConfigMgr.getInstance().getBitmapFromMemCache(iconName);

		// Cache is shared with other widgets by iconName, so a name reused elsewhere returns their
		// finished icon.
		if (finishedIcon == null) { //2 if not cached, make icon
			//2-A get scaled icon
			baseIcon = AUL_BitmapTools.getScaledBitmap(iconName, AUL_BitmapTools.BITMAP_ICON, false);

			//If bitmap isnt found              (scaleValue 0 is natural)
			if (baseIcon == null) {
				// Fallback bypasses setImageBitmap, so the launcher icon gets no pressed state;
				// nothing is cached.
				super.setImageResource(R.drawable.ic_launcher);
				return;
				//#info -2 means scale proportionately
			} else {
				//2-B finish the icon (draw radius-mask, shaders, effects, etc)
				finishedIcon = getFinishedIcon(baseIcon);
				//2-C place back into cache
				AUL_ConfigMgr.getInstance().addBitmapToCache(iconName, finishedIcon);
			}

		}

		//4 draw the icon to imageview
		setImageBitmap(finishedIcon);
	}

	private Bitmap getFinishedIcon(Bitmap baseIcon) {
		return new AUL_BitmapTools(baseIcon) //2-B2
				.addCorners(ICOSZM_CURVE_RADIUS) //2-C1
				.addShadow() //2-C2
				.addCorners(ICOSZM_CURVE_RADIUS) //2-C3
				.getCurrentBitmap(); //2-D1
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		try {
			//create object for normal state, can combine all these but keep seperate for clarity
			Bitmap mNormal = bitmap;

			//create filter for pressed state
			Bitmap mPressedBmp = new AUL_BitmapTools(bitmap)
					.applyColorFilter(0xFF888888)
					.getCurrentBitmap();

			Drawable unpressed = AUL_BitmapTools.bitmapToDrawable(mNormal);
			Drawable pressed = AUL_BitmapTools.bitmapToDrawable(mPressedBmp);

			//set pressed state
			StateListDrawable states = new StateListDrawable();
			// StateListDrawable picks the first matching state, so the empty catch-all must stay
			// last.
			states.addState(new int[] {android.R.attr.state_pressed}, pressed);
			states.addState(new int[] {android.R.attr.state_focused}, pressed);
			states.addState(new int[] { }, unpressed);

			//apply the state list as the image
			super.setImageDrawable(states);
		} catch (Exception e) {
			// Any failure leaves the previous image in place.
			e.printStackTrace();
		}

	}
}
