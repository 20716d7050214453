package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;
import com.pribevel.buildit.utils.AUL_Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook gallery plugin.
 *
 */
public class BI_FacebookGallery extends AUL_Plugin implements View.OnTouchListener {

	/**
	 * The type of screen.  This is the string in the config file that
	 * identifies this screen.
	 */
	private static final String SCREEN_TYPE = "fbPhAlbGal";
	/**
	 * The key used to obtain the Facebook id for the photo album.
	 */
	private static final String KEY_FB_PHOTO_ALBUM_ID = "fbPhAlbID";
	
	private RelativeLayout layout;
	/**
	 * View pager for the gallery screen.
	 */
	private ViewPager vp;
	/**
	 * Circle indicator view to indicate the current gallery position.
	 */
	private CirclePageIndicator cpi;
	/**
	 * Spinner shown until the photo list arrives.
	 */
	private ProgressBar spinner;
	/**
	 * Facebook album id.
	 */
	private String albumId;
	/**
	 * The count of items to be retrieved from the album.
	 */
	private int count;
	/**
	 * The fragment activity object to which this plugin belong.
	 */
	private FragmentActivity currentActivity;

	/**
	 * Gets the type of screen this plugin represents.  This is used by various things such
	 * as the config manager to populate the menu.
	 *
	 * @return The screen type.
	 */
	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	/**
	 * Creates a new instance of this plugin for the given Facebook album.
	 *
	 * @param id The album id.
	 * @param count The number of photos to get.
	 */
	public BI_FacebookGallery(String id, int count) {

		this.albumId = id;
		this.count = count;
	}

	/**
	 * This screen has no content files to fetch.
	 */
	public static void getContentFiles(AUL_Config json, AUL_ConfigMgr configMgr) {
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = getActivity();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = createView(currentActivity);

		super.setupFrameUi();
		return view;
	}
	/*
	 * (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#createView(android.support.v4.app.FragmentActivity)
	 */
	@Override
	public View createView(FragmentActivity activity) {
		currentActivity = activity;
		// create the layout for the screen
		layout = new RelativeLayout(activity);
		
		// The empty click handler consumes clicks so they do not reach the views underneath this
		// screen.
		layout.setOnClickListener(new View.OnClickListener() { // add empty click handler so clicks don't go through to underlying views
		     public void onClick(View v) {
		 }});
		
		LinearLayout.LayoutParams requiredDims = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(requiredDims);
		
		LinearLayout container = new LinearLayout(activity);
		container.setLayoutParams(requiredDims);
		container.setOrientation(LinearLayout.VERTICAL);		
		
		this.vp = new ViewPager(activity);
		// A height of 0 with weight 1 lets the pager take all vertical space left after the
		// indicator is measured.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		this.vp.setLayoutParams(layoutParams);
		this.vp.setBackgroundColor(Color.BLACK);
		container.addView(this.vp);
		this.cpi = new CirclePageIndicator(activity);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.cpi.setLayoutParams(layoutParams2);
		this.cpi.setBackgroundColor(Color.BLACK);
		container.addView(this.cpi);
		
		layout.addView(container, 0);
		
		spinner = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
		RelativeLayout.LayoutParams wrapContent = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wrapContent.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// The spinner is index 1 and is drawn above the pager until the photo list arrives.
		layout.addView(spinner, 1, wrapContent);
		
		// The fetch starts during view creation; its response calls setupAdapter, which needs
		// layout, vp and cpi to exist already.
		getFbData(albumId);
			
		return layout;
	}
	
	/**
	 * Gets the album information from Facebook.
	 *
	 * @param albumId The album ID.
	 */
	public void getFbData(String albumId){
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// The count given to the constructor becomes the Graph API limit, for example count 25
		// gives ".../photos?limit=25".
		String url = getFacebookUrl(albumId, count);
		httpClient.get(url, new JSONHttpResponseHandler(this, false, url));
	}
	
	/**
	 * Generates the facebook URL.
	 *
	 * @param id The album id.
	 * @param limit The number of photos to get.
	 * @return The facebook URL.
	 */
	private String getFacebookUrl(String id, int limit){
		
		String url = "https://graph.facebook.com/" + id + "/photos?limit=" + limit;
		
		return url;
	}
	
	/**
	 * Sets up the view pager with the retrieved Facebook photos.
	 *
	 * @param photoUrls The array of photo urls.
	 */
	public void setupAdapter(ArrayList<String> photoUrls){
		
		// Removes the spinner itself: an answer to a request of an earlier view of this screen
		// may come first, and removing it twice does nothing.
		layout.removeView(spinner);
		
		ImageAdapter ia = new ImageAdapter(this, currentActivity, photoUrls);
		vp.setAdapter(ia);
		cpi.setViewPager(vp);
	}

	/*
	 * (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#canHostBrandingBanner()
	 */
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// This listener is only attached to ImageViewTouch views by the adapter; any other view
		// would fail this cast.
		ImageViewTouch ivt = (ImageViewTouch) view;
		ivt.getmScaleDetector().onTouchEvent(motionEvent);

		// Gesture events are passed on only while no pinch is in progress, so a pinch is not also
		// read as a fling or tap.
		if (!ivt.getmScaleDetector().isInProgress()) {
			ivt.getmGestureDetector().onTouchEvent(motionEvent);
		}

		int action = motionEvent.getAction();
		boolean handled = false;

		// Masking strips the pointer index bits, so multi-touch events match the plain action
		// constants.
		switch (action & MotionEvent.ACTION_MASK) {
		
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// Only a finger lift can report the event as handled; down and move return false.
				handled = ivt.onUp(motionEvent);
				break;
		}

		return handled;
	}	
	
	/**
	 * View pager adapter class for handling the facebook gallery pages.
	 *
	 */
	private class ImageAdapter extends PagerAdapter{
		
		/** The photo urls to be held in this adapter. */
		private ArrayList<String> photos;
		/**
		 * The activity that this adapter belongs to.
		 */
		private FragmentActivity activity;
		/**
		 * The parent plugin class.
		 */
		private BI_FacebookGallery plugin;
		
		/**
		 * Constructor for the image pager.
		 * @param plugin The parent plugin, used as the touch listener of the images.
		 * @param activity The activity that this image page belongs to.
		 * @param photos The urls of the photos to display.
		 */
		public ImageAdapter(BI_FacebookGallery plugin, FragmentActivity activity, ArrayList<String> photos){
			this.plugin = plugin;
			this.activity = activity;
			this.photos = photos;
		}		
		
		/*
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return photos.size();
		}
		
		/*
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the RelativeLayout itself, as returned by instantiateItem.
			return view == object;
		}
		
		/*
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout relativeLayout = new RelativeLayout(activity);
			
			LinearLayout.LayoutParams requiredDims = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			relativeLayout.setLayoutParams(requiredDims);
			ImageViewTouch iv = new ImageViewTouch(activity);
			iv.setOnTouchListener(plugin);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(layoutParams);
			relativeLayout.addView(iv, 0);			
					
			// The page spinner must be child 1 of the page layout, because
			// FbFileHttpResponseHandler.removeSpinner removes index 1.
			ProgressBar pb = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
			RelativeLayout.LayoutParams wrapContent = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			wrapContent.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			relativeLayout.addView(pb, 1, wrapContent);
			
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String url = photos.get(position);
			// Every page creation starts a fresh download; pages that the pager destroys and
			// rebuilds are fetched again.
			httpClient.get(url, new FbFileHttpResponseHandler(iv, false, url, relativeLayout));			
			
			((ViewPager)container).addView(relativeLayout, 0);
			return(relativeLayout);
		}
		
		/*
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView((RelativeLayout)object);
		}
	}
	
	/**
	 * Json response handler for getting photos urls from the Facebook album.
	 *
	 */
	class JSONHttpResponseHandler extends JsonHttpResponseHandler {

		/**
		 * Flag to indicate that we have already attempted to get a response
		 * from the web service.  This is used to determine if we should
		 * do a retry or not.
		 */
		boolean secondAttempt;
		/**
		 * The URL to retry.
		 */
		String url;
		/**
		 * The plugin to which this handler belongs.
		 */
		BI_FacebookGallery plugin;

		/**
		 * Constructor for the JSON handler.
		 *
		 * @param fbPlugin The Facebook plugin that initiated this Http call.
		 * @param secondAttempt True if this is already the second attempt, so no retry is made on failure.
		 * @param retryUrl The URL to use for a retry.
		 */
		public JSONHttpResponseHandler(BI_FacebookGallery fbPlugin, boolean secondAttempt, String retryUrl) {
			super();
			this.plugin = fbPlugin;
			this.secondAttempt = secondAttempt;
			this.url = retryUrl;
		}

		/**
		 * Json handler for the success of Facebook URL calls.
		 *
		 * @see com.loopj.android.http.JsonHttpResponseHandler#onSuccess(int,
		 *      org.apache.http.Header[],
		 *      org.json.JSONObject)
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			
			ArrayList<String> photos = new ArrayList<String>();
			JSONArray jArray = null;
			try {
				// A response without a "data" array is logged and no adapter is set, so the
				// loading spinner stays.
				jArray = response.getJSONArray("data");
			} catch (JSONException e) {
				AUL_Log.e(this.getClass().getName(),"Could not parse facebook JSON data", e);
			}
			
			if (jArray != null){
				for(int i = 0; i < jArray.length(); i++){
					try {
						// Photos missing "source" are skipped, so the pager can hold fewer pages
						// than the album returned.
						photos.add(jArray.getJSONObject(i).getString("source"));
					} catch (JSONException e) {
						AUL_Log.e(this.getClass().getName(),"Could not get facebook JSON data", e);
					}
				}		
				plugin.setupAdapter(photos);
			}
		}

		/**
		 * Json handler for failures on the Facebook URL call.  On the first failure this handler
		 * re-attempts to call the same URL, otherwise it shows an alert.
		 *
		 * @see com.loopj.android.http.JsonHttpResponseHandler#onFailure(int,
		 *      org.apache.http.Header[],
		 *      java.lang.Throwable,
		 *      org.json.JSONObject)
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {

			// Only one retry is made: the retry handler is built with secondAttempt true, so a
			// second failure shows the alert.
			if (secondAttempt) {
				FragmentManager fm = getFragmentManager();
				AUL_AlertDialogBuilder.createNoFacebookDataAlertDialog(currentActivity, fm);
			} else {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.get(url, new JSONHttpResponseHandler(plugin, true, url));
			}
		}
	};
	
	/**
	 * Http binary file handler for photo URLS from Facebook.
	 *
	 */
	class FbFileHttpResponseHandler extends BinaryHttpResponseHandler {
			
		/**
		 * Flag to indicate that we have already attempted to get a response
		 * from the web service.  This is used to determine if we should
		 * do a retry or not.
		 */
		boolean secondAttempt;
		/**
		 * The URL to retry.
		 */
		String url;
		/**
		 * The target view into which the Facebook file will be loaded (the target is an image view component).
		 */
		ImageView imageView;

		/**
		 * Reference to the parent layout.
		 */
		RelativeLayout layout;

		/**
		 * Constructor for the binary handler.
		 *
		 * @param imageView The target view for the Facebook file (image view).
		 * @param secondAttempt A flag indicating if this will be a second attempt at retrieving the URL.
		 * @param retryUrl The URL to use if this is a second attempt.
		 * @param layout The layout holding the image view and its spinner.
		 */
		public FbFileHttpResponseHandler(ImageView imageView, boolean secondAttempt, String retryUrl, RelativeLayout layout) {
			super();
			this.imageView = imageView;
			this.secondAttempt = secondAttempt;
			this.url = retryUrl;
			this.layout = layout;
		}

		/*
		 * (non-Javadoc)
		 * @see com.loopj.android.http.BinaryHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
			// The spinner goes first so it is removed even if decoding fails.
			removeSpinner();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory; transparency is
			// dropped.
			options.inPreferredConfig = Bitmap.Config.RGB_565;   
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length,options));
		}

		/*
		 * (non-Javadoc)
		 * @see com.loopj.android.http.BinaryHttpResponseHandler#onFailure(int, org.apache.http.Header[], byte[], java.lang.Throwable)
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
			// A failed image is retried once with the same URL; after the second failure the
			// spinner goes and the image stays empty.
			if (!secondAttempt) {
				AsyncHttpClient httpClient = new AsyncHttpClient();
				httpClient.get(url, new FbFileHttpResponseHandler(imageView, true, url, layout));
			} else {
				removeSpinner();
			}
		}
		
		/**
		 * Removes the spinner from the given layout.
		 */
		public void removeSpinner(){
			layout.removeViewAt(1);
		}
	}
}
