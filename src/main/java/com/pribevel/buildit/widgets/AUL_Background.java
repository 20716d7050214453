/*
 * ImageView used as a full-size background: the constructor chooses stretching or centred cropping
 * from a flag, and two setImageBitmap overloads trim the source image before showing it. The
 * String overload first checks a shared in-memory cache in AUL_ConfigMgr; on a miss it decodes the
 * file scaled to the screen's longer side capped at 2048, trims its bottom when stretching, caches
 * the result and displays it. The Bitmap overload trims the top instead.
 */
package com.pribevel.buildit.widgets;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.utils.AUL_BitmapTools;

public class AUL_Background extends ImageView {

	public static final String	PROPORTIONAL_BACKGROUND	= "bgFileScaleProportional";
	
	FragmentActivity			activity;
	/**
	 * Zero means stretch with FIT_XY; the String overload also reads it to decide whether to trim
	 * the bottom of a freshly decoded image.
	 */
	int							proportionalBackground;
	
	/**
	 * @param proportionalBackground   0 stretches the image to fill the view, any other value crops it centered.
	 */
	public AUL_Background(FragmentActivity activity, int proportionalBackground) {
		super(activity.getApplicationContext());
		this.activity = activity;
		this.proportionalBackground = proportionalBackground;
		
		if (proportionalBackground == 0) {
			setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		setupDefaultBackgroundParams();
	}
	private void setupDefaultBackgroundParams() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.gravity = Gravity.BOTTOM;
		setLayoutParams(layoutParams);		
	}
	
	public void setImageBitmap(Bitmap background, int scale_factor) {
		if (background != null) {
			try {
				int bitmapWidth = background.getWidth();
				int bitmapHeight = background.getHeight();
				// The cut is 20% of the width, not the height, with integer division truncating
				// first: a 1080-wide bitmap gives (1080/100)*20 = 10*20 = 200 rows removed from
				// the top. If the cut reaches the full height, createBitmap throws and the catch
				// only prints the trace, leaving the current image in place.
				int cut = (bitmapWidth / 100) * 20;

				Bitmap bm = Bitmap.createBitmap(background, 0, cut, bitmapWidth, bitmapHeight - cut);
				// The bitmap passed in is recycled once the cropped copy exists, so the caller
				// must not draw or read it afterwards.
				background.recycle();
				super.setImageBitmap(bm);				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Processes the background file and caching options. Scales the image in memory. Adds results to cache.
	 */
	public Bitmap setImageBitmap(String bitmapFile, FragmentActivity currentActivity) {
		
		Bitmap backgroundBitmap = AUL_ConfigMgr.getInstance().getBitmapFromMemCache(bitmapFile);
		
		if (backgroundBitmap == null) {
			int height = AUL_ConfigMgr.getInstance().getHeight(currentActivity);
			int width = AUL_ConfigMgr.getInstance().getWidth(currentActivity);
			// Takes the longer screen side so the decoded image covers the screen in either
			// orientation; 1080x1920 gives 1920, while 1440x2560 is capped to 2048.
			int maxSize =  height > width ? height : width;
			
			if (maxSize > 2048) {
				maxSize = 2048; // Limit to 2048 pixels.
			}
			
			backgroundBitmap = AUL_BitmapTools.getScaledBitmap(bitmapFile, maxSize);
			
			if (proportionalBackground == 0 && backgroundBitmap != null) {
				int bitmapWidth = backgroundBitmap.getWidth();
				int bitmapHeight = backgroundBitmap.getHeight();
				// Again based on width: a 1536-wide image loses (1536/100)*15 = 15*15 = 225 rows
				// from the bottom. The cropped bitmap is what gets cached, so a later cache hit is
				// shown as stored without being cropped a second time.
				int cut = (bitmapWidth / 100) * 15;
	
				backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, bitmapWidth, bitmapHeight - cut);
			}
			
			// Only cache if things turn out to be good.
			if (backgroundBitmap != null) {
				AUL_ConfigMgr.getInstance().addBitmapToCache(bitmapFile, backgroundBitmap);
			}
		}
		
		setImageBitmap(backgroundBitmap);
		
		// Returns null when the file could not be decoded, in which case nothing was added to the
		// cache.
		return backgroundBitmap;
	}
}
