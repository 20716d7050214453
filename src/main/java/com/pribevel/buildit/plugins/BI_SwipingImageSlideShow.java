/*
 * Shows a pager of images named in the screen's config, with a dot indicator below it and an
 * optional timed auto-advance that pauses while the user touches an image. getImages turns the
 * config value into file names. getContentFiles queues those names for download, and the adapter
 * later loads them from the app's files directory. createView builds the layout and starts the
 * timer when the interval is positive; onTouch cancels the timer on press or move and reschedules
 * it on release, and onDestroyView cancels it. The timer's task posts each page change to the UI
 * thread.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_BitmapTools;
import com.pribevel.buildit.utils.AUL_Log;
import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.Timer;
import java.util.TimerTask;

public class BI_SwipingImageSlideShow extends AUL_Plugin implements View.OnTouchListener {

	private static final String INTERVAL_TIME = "swpImgSTime";
	private static final String IMAGES = "swpImgSImgs";
	private static final String KEY_TRANSPARENT_BACKGROUND = "transBG";
	private static final String FULL_SCREEN = "swpImgSFS";
	private FragmentActivity currentActivity;
	private static final int GALLERY_MAX_WIDTH = 1280;
	private ViewPager vp;
	private int interval;
	private Timer timer;
	private TimerTask timerTask;
	private static final String SCREEN_TYPE = "swpImgS";

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * Adds every image name from the config to the download queue of the config manager; does
	 * nothing when there are no names.
	 */
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
		final String[] images = getImages(onion);
		if (images != null && images.length > 0) {
			for (int i = 0; i < images.length; i++) {
				final String img = images[i];
				AUL_Log.d("BI_SwipingImageSlideShow","Add image: " + img);
				configMgr.getUDM().getDlQue().addFile(img);
			}
		}

	}

	public static String[] getImages(AUL_Config onion) {
		String imagesStr = onion.stringForKey(IMAGES);
		// Strips brackets, quotes and backslashes from an array-like string, then splits on
		// commas, so ["a.png","b.png"] becomes {"a.png", "b.png"}.
		imagesStr = imagesStr.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "").replaceAll("\\\\", "");
		return imagesStr != null ? imagesStr.split(",") : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached so onCreateView can pass it to createView and the adapter can build file paths
		// from it.
		currentActivity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = createView(currentActivity);
		super.setupFrameUi();
		return root;
	}

	@Override
	public View createView(final FragmentActivity activity) {
		AUL_Config onion = super.getConfig();
		this.currentActivity = activity;
		final LinearLayout layout = new LinearLayout(activity);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);

		int bgColor = Color.BLACK;
		int transparentBG = this.getConfig().intForKey(KEY_TRANSPARENT_BACKGROUND);
		// A transBG value of 1 makes both the pager and the indicator transparent; any other value
		// leaves them black.
		if(transparentBG == 1){
			bgColor = Color.TRANSPARENT;
		}
		
		vp = new ViewPager(activity);
		// A height of 0 with weight 1 gives the pager all the height the wrap-content indicator
		// leaves free.
		final LinearLayout.LayoutParams vpLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		vp.setLayoutParams(vpLayoutParams);
		ImageAdapter ia = new ImageAdapter(this,getImages(onion), activity);
		vp.setAdapter(ia);
		vp.setBackgroundColor(bgColor);
		layout.addView(vp);

		CirclePageIndicator cpi = new CirclePageIndicator(activity);
		final LinearLayout.LayoutParams cpiLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cpi.setLayoutParams(cpiLayoutParams);
		cpi.setBackgroundColor(bgColor);
		cpi.setViewPager(vp);
		layout.addView(cpi);
		// Converts configured seconds to milliseconds, for example 5 becomes 5000; zero or a
		// negative value disables auto-advance, and onTouch then never reschedules either.
		interval = onion.intForKey(INTERVAL_TIME) * 1000;
		AUL_Log.d("BI_SwipingImageSlideShow","Interval: " + interval);
		if(interval > 0){
			scheduleTask(activity);
		}

		return layout;
	}

	/**
	 * Builds one zoomable page per image name on demand; the page view itself serves as the
	 * pager's key object.
	 */
	private class ImageAdapter extends PagerAdapter {

		private String[] images;
		private BI_SwipingImageSlideShow plugin;
		private FragmentActivity activity;

		public ImageAdapter(BI_SwipingImageSlideShow plugin, String[] imgs, FragmentActivity activity) {
			this.images = imgs;
			this.plugin = plugin;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageViewTouch imageView = new ImageViewTouch(activity);
			// The plugin handles every page's touches so that touching an image can pause the
			// slideshow.
			imageView.setOnTouchListener(plugin);
		    final ViewGroup.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			int width = AUL_ConfigMgr.getInstance().getWidth(activity);
			int height = AUL_ConfigMgr.getInstance().getHeight(activity);
			int maxSize;
			// Uses the smaller screen side as the decode limit, for example 1080 on a 1080 by 1920
			// screen.
			if (width >= height) {
				maxSize = height;
			} else {
				maxSize = width;
			}

			// Images are read from the files directory where getContentFiles queued them; a failed
			// load falls back to the missing-resource drawable, so bm is never null below.
			Bitmap bm = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir() + "/" + images[position], maxSize, false);
			if (bm == null) {
				bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.missingresource);
			}

			if (bm.getWidth() > GALLERY_MAX_WIDTH) {
				// Keeps the aspect ratio when capping width, for example 2560x1440 scales by 0.5
				// to 1280x720.
				int scaledHeight = (int) (((float) GALLERY_MAX_WIDTH / (float) bm.getWidth()) * bm.getHeight());
				Bitmap scaledBm = Bitmap.createScaledBitmap(bm, GALLERY_MAX_WIDTH, scaledHeight, true);
				imageView.setImageBitmap(scaledBm);
			} else {
				imageView.setImageBitmap(bm);
			}

			// Starts each new page at zoom 1.0.
			imageView.zoomTo(1.0f, 200f);
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageViewTouch) object);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean ret = false;
		ImageViewTouch ivt = ((ImageViewTouch) view);
		ivt.getmScaleDetector().onTouchEvent(motionEvent);
		if (!ivt.getmScaleDetector().isInProgress()) {
			ivt.getmGestureDetector().onTouchEvent(motionEvent);
		}
		
		    final int action = motionEvent.getAction();

		    switch (action & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_UP:
		    	ret = ivt.onUp(motionEvent);
		    	break;
		    }
		
		
		AUL_Log.d("BI_SwipingImageSlideShow", "TOUCH - Action Masked: " + motionEvent.getActionMasked());
		
		// Pause the slideshow while the user touches it, resume when released
		switch (motionEvent.getActionMasked()) {
	    case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_MOVE:
	    case MotionEvent.ACTION_POINTER_DOWN:
	    	// Both fields stay null until the first scheduleTask call, which only happens when the
	    	// interval is positive.
	    	if(timerTask != null && timer != null){
	    		timerTask.cancel();
	    		timer.purge();
	    		timer.cancel();
	    	}
	    	ret = true;
	        break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_POINTER_UP:
	    	if(interval > 0){
				scheduleTask(currentActivity);
			}
	    	ret = true;
	        break;
	    }  
		return ret;
	}

	/**
	 * Timer tasks run on a background thread, so the page change is posted to the UI thread; past
	 * the last page it wraps to 0, for example index 2 of 3 images goes to 0.
	 */
	private TimerTask createTimerTask(final FragmentActivity activity) {
	    return new TimerTask() {
	        @Override
	        public void run() {
	        	activity.runOnUiThread(new Runnable() {
	        		@Override
	        	    public void run() {
	        			int nextItem = vp.getCurrentItem() + 1;
	    	        	if(nextItem >= vp.getAdapter().getCount()){
	    	        		nextItem = 0;
	    	        	}
	    	        	vp.setCurrentItem(nextItem, true);
	        	    }
	        	});
	       
	        }
	    };
	}
	
	/**
	 * Cancels any earlier timer first; on the first call both fields are null, and the catch
	 * absorbs that exception. A cancelled Timer cannot be reused, so a new one is made; the first
	 * advance comes one interval after scheduling, then one every interval.
	 */
	private void scheduleTask(FragmentActivity activity){
		try {
		      timerTask.cancel();
		      timer.purge();
		      timer.cancel();
		  } catch (Exception e) {}
		
		 timer = new Timer();
		 timerTask = createTimerTask(activity);
		 timer.scheduleAtFixedRate(timerTask, interval,interval);
	}

	/**
	 * Stops the auto-advance with the view it pages; a new view schedules it again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}

}
