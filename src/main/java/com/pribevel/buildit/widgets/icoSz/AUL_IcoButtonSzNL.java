package com.pribevel.buildit.widgets.icoSz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.utils.AUL_BitmapTools;

/**
 * Button sized to a fixed square of maxSize, pinned to the bottom centre of a RelativeLayout
 * parent.
 */
public class AUL_IcoButtonSzNL extends Button {
	private Context context;
	private int maxSize;
	private static final PointF ICOSZNL_SHADOW_DIRECTION = new PointF(3.0f, 3.0f);
	private static final float ICOSZNL_CURVE_RADIUS = 20f;


	public AUL_IcoButtonSzNL(Context context, int maxsize) {
		super(context);
		this.context = context;
		this.maxSize = maxsize;
		setupView();
	}

	private void setupView() {
		// Width and height both use maxSize, so the icon area is always square.
		RelativeLayout.LayoutParams imageButtonLayoutParams = new RelativeLayout.LayoutParams(maxSize,maxSize);
		imageButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		imageButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		this.setLayoutParams(imageButtonLayoutParams);
		// A fully transparent colour clears the default button background so only the icon
		// shows.
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	public void loadIconBitmap(String iconName) {
		Bitmap baseIcon;
		Bitmap finishedIcon;

		//1. check cache
		finishedIcon = AUL_ConfigMgr.getInstance().getBitmapFromMemCache(iconName);

		// Cache is keyed by iconName alone, so a cached icon is reused whatever this button's
		// maxSize is.
		if (finishedIcon == null) { //2 if not cached, make icon
			//2-A get scaled icon
			baseIcon = AUL_BitmapTools.getScaledBitmap(iconName, AUL_BitmapTools.BITMAP_ICON, false);

			//If bitmap isnt found              (scaleValue 0 is natural)
			if (baseIcon == null) {
				// On a missing bitmap the launcher icon is shown and nothing is cached, so the
				// lookup is retried next call.
				super.setBackgroundResource(R.drawable.ic_launcher);
				return;
				//#info -2 means scale proportionately
			} else {
				//2-B finish the icon (draw radius-mask, shaders, effects, etc)
				finishedIcon = getFinishedIcon(baseIcon);
				//2-C place back into cache
				AUL_ConfigMgr.getInstance().addBitmapToCache(iconName, finishedIcon);
			}
		}
		//4 draw the icon as the button background
		Drawable iconDrawable = AUL_BitmapTools.bitmapToDrawable(finishedIcon);
		// setBackground exists only from API 16; older devices need setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(iconDrawable);
		} else {
			this.setBackgroundDrawable(iconDrawable);
		}
	}

	private Bitmap getFinishedIcon(Bitmap baseIcon) {
		return new AUL_BitmapTools(baseIcon)
				.addCorners(ICOSZNL_CURVE_RADIUS)
				.addShadow()
				.getCurrentBitmap();
	}

}
