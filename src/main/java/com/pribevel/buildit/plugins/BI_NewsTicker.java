/*
 * Shows the configured images side by side in a horizontal strip that scrolls by itself, bouncing
 * between the two ends, and pauses after a user fling. createView builds the strip, loads each
 * image from the app's files directory and repeats the set until it is about three screens wide.
 * It then starts ScrollingTask, whose Timer ticks every 25 ms and moves the strip on the UI
 * thread. The fling handler and the ticks share scrollDirection, autoScrollEnabled and
 * previousScrollX, and onDestroyView cancels the timer.
 */
package com.pribevel.buildit.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays a scrolling ticker of images
 */
public class BI_NewsTicker extends AUL_Plugin {

    /**
     * Config key whose value is an array-like string of image file names, parsed by getImages.
     */
    private static final String KEY_IMAGES = "nwsTkrImgs";
	
    private static final String SCREEN_TYPE = "nwsTkr";
    
    /**
     * Sign of each auto-scroll step: right moves toward larger scroll X, left moves toward 0.
     */
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_LEFT = -1;
    
	LinearLayout imageList;
	CustomScrollView scrollView;
	/**
	 * Scroll X recorded at the end of each tick; moving right, a tick that finds no change since
	 * then treats the right end as reached.
	 */
	int previousScrollX = 0;
    int scrollDirection = DIRECTION_RIGHT;
    /**
     * Volatile because the fling's sleeper thread sets it back to true while the UI thread reads
     * it on each tick.
     */
    volatile boolean autoScrollEnabled = true;
	String[] images;
    FragmentActivity currentActivity;
    /**
     * Written on the AsyncTask background thread and read on the UI thread by onDestroyView, hence
     * volatile.
     */
    volatile Timer timer;

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * Strips '[', ']', '"' and '\' and splits on commas, so ["a.png","b.png"] gives a.png and
	 * b.png; returns null when the key is absent.
	 */
	public static String[] getImages(AUL_Config json) {
        String aString = json.stringForKey(KEY_IMAGES);
		if (aString != null) {
			aString = aString.replaceAll("\\[", "");
			aString = aString.replaceAll("\\]", "");
			aString = aString.replaceAll("\"", "");
			aString = aString.replaceAll("\\\\", "");
			return aString.split(",");
		}
		return null;
	}

	/**
	 * Queues every name from getImages on configMgr.getUDM().getDlQue(); does nothing when the key
	 * is missing.
	 */
	public static void getContentFiles(AUL_Config json, AUL_ConfigMgr configMgr) {
		String[] images = getImages(json);
		if (images != null && images.length > 0) {
			for (int i = 0; i < images.length; i++) {
				String aImage = images[i];
				AUL_Log.d("NewsTicker", "Add image: " + aImage);
				configMgr.getUDM().getDlQue().addFile(aImage);
			}
		}
	}

	@Override
	public View createView(final FragmentActivity activity) {
        // Must be set before the CustomScrollView is built, since its constructor hands
        // currentActivity to the GestureDetector, and before addImages uses it.
        currentActivity = activity;
		scrollView = new CustomScrollView(activity);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		
		//create linear layout to hold images
		imageList = new LinearLayout(activity);
		imageList.setOrientation(LinearLayout.HORIZONTAL);
		imageList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		this.images = getImages(getConfig());
		
		this.addImages();
		
		scrollView.addView(imageList);
		ScrollingTask task = new ScrollingTask();
		task.execute();
		imageList.post(new Runnable() {
            @Override
            public void run() {
            	//keep adding images until the width of the list is greater than three times the width of the screen
            	int width = imageList.getWidth();
            	if (width != 0){//a zero width would make this loop endlessly
            		// The width is read once, so each pass adds one more copy of the set: a 400 px
            		// list on a 720 px screen (limit 2160) runs i from 1 to 5, giving six copies
            		// and 2400 px.
            		for (int i=1;width*i<=AUL_ConfigMgr.getInstance().getWidth(activity)*3;i++){
                		addImages();
                	}
                    imageList.invalidate();
            	}
            }
		});
		return scrollView;
	}

	/**
	 * adds images to the list from the image array
	 */
	private void addImages() {
		if (images == null){
			return;
		}
		for (int i=0;i<images.length;i++){
			ImageView imgView = new ImageView(currentActivity);
			// The tag is the image's index, so repeated copies of the set share the tags 0, 1, ...
			imgView.setTag(new Integer(i).toString());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			imgView.setLayoutParams(params);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setAdjustViewBounds(true);
			// A file that fails to decode gives a null bitmap and is skipped.
			BitmapDrawable bmp = new BitmapDrawable(currentActivity.getResources(), currentActivity.getFilesDir()+"/"+images[i]);
			Bitmap bitmap = bmp.getBitmap();
			if (bitmap != null){
				//if the bitmap overall length is too large - scale it down
				if (bitmap.getWidth() > 2048){
					// Keeps the aspect ratio: a 4096x1000 bitmap gives d = 0.5 and becomes
					// 2048x500.
					int width = 2048;
					double d = (double)width/bitmap.getWidth();
					int height = (int)(bitmap.getHeight()*d);
					Bitmap b = Bitmap.createScaledBitmap(bitmap,width, height, true);
					imgView.setImageBitmap(b);
				}else{
					imgView.setImageBitmap(bitmap);
				}
				imageList.addView(imgView);
			}
		}
	}

	@Override
	public boolean canHostBrandingBanner() {
		return false;
	}

	
	/**
	 * Override for custom scroll behaviour
	 *
	 */
	class ScrollGestureListener implements GestureDetector.OnGestureListener{

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		/**
		 * A positive velocityX (finger moving right) sets the direction to left, so auto-scroll
		 * resumes the way the user flung. Auto-scroll stays off for |velocityX| * 0.25 ms, e.g.
		 * 500 ms for 2000 px/s, until a separate thread re-enables it; a tick that finds the strip
		 * at a limit re-enables it sooner.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			autoScrollEnabled = false;
            if (velocityX > 0){
            	scrollDirection = DIRECTION_LEFT;
            }else if (velocityX < 0){
            	scrollDirection = DIRECTION_RIGHT;
            }
			scrollView.fling((int)(velocityX/2));
			final int sleepTime = (int)(Math.abs(velocityX)*0.25);//set the sleep time proportional to the velocity
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					autoScrollEnabled = true;
					
				}
			}).start();

			return false;
		}
		
	}
	
	/**
	 * Scrollview
	 */
	class CustomScrollView extends HorizontalScrollView{

		public CustomScrollView(Context context) {
			super(context);
			//gesture detector
			 final GestureDetector mGestureDetector = new GestureDetector(currentActivity, new ScrollGestureListener(), null, true);
			 setOnTouchListener(new View.OnTouchListener() {
		            
			            @Override
			            public boolean onTouch(View v, MotionEvent event) {
			                // Every ScrollGestureListener callback returns false; returning false
			                // here lets HorizontalScrollView run its own touch scrolling as well.
			                boolean eventConsumed = mGestureDetector.onTouchEvent(event);
			      
			                if (eventConsumed) {
			                    return true;
			                }
			                else {
			              return false;                
			                }
			            }});

		}
	}

	/**
	 * doInBackground returns at once; the Timer keeps firing publishProgress every 25 ms until
	 * the view is destroyed.
	 */
	class ScrollingTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Only schedules the timer; each TimerTask run calls publishProgress from the Timer's
		 * thread, which hands the tick to onProgressUpdate on the UI thread.
		 */
		protected Void doInBackground(Void... params) {
			//move the scroll bar over a short period of time
			TimerTask timerTask = new TimerTask() {
				public void run() {
					publishProgress(1);
				}
			};
			timer = new Timer();
			timer.schedule(timerTask, 0, 25);
			return null;
		}

		/**
		 * Runs on the UI thread once per tick and moves the strip 2 px. Moving right, a scroll X
		 * equal to the previous tick's value counts as the end and flips the direction; moving
		 * left, the flip happens at 0. previousScrollX is updated on every tick, even while
		 * auto-scroll is off.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			/**
    		 * once a fling has completed allow auto-scrolling again but only if at one of the scroll position limits
    		 */
			if ((scrollDirection == DIRECTION_RIGHT && scrollView.getScrollX() == previousScrollX) ||
					(scrollDirection == DIRECTION_LEFT && scrollView.getScrollX() == 0)){
				autoScrollEnabled = true;
			}
			if (autoScrollEnabled){
				super.onProgressUpdate(values);
				if (scrollDirection == DIRECTION_RIGHT){ 
					scrollView.smoothScrollBy(1, 0);
					scrollView.smoothScrollBy(1, 0);
					if (scrollView.getScrollX() ==  previousScrollX){
						scrollDirection = DIRECTION_LEFT;
					}
				}else{
					scrollView.smoothScrollBy(-1, 0);
					scrollView.smoothScrollBy(-1, 0);
					if (scrollView.getScrollX() == 0){
						scrollDirection = DIRECTION_RIGHT;
					}
				}
				
				
			}
			previousScrollX = scrollView.getScrollX();
			
		}

	}
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = createView(this.getActivity());
        super.setupFrameUi();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts its own timer
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
