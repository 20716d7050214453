/*
 * Builds a screen of three stacked rows that scroll sideways with a parallax effect: a background
 * row of images, a row of back images and a row of top images, one frame per submenu entry in the
 * last two. The top scroll view is linked to move the back scroll view, and the back scroll view
 * is linked to move the background row, each at factor 0.5. File names come from the plugin
 * config: a bracketed comma list under the background key, and per-entry keys in the "sm" array.
 * getContentFiles queues the same names for download, and the view builders load them from the app
 * files directory. createView must build the layers in order, because each link needs the view
 * built in the step before.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.AUL_ConfigArray;
import com.pribevel.buildit.utils.AUL_BitmapTools;

import uk.co.chrisjenx.paralloid.views.ParallaxHorizontalScrollView;

public class BI_ThreeLayerSwipingMenu extends AUL_Plugin{

	private static final String SCREEN_TYPE = "tlsM";
	private static final String KEY_IMAGES = "tlsMBGImgs";
	private static final String KEY_IMAGE_BACK = "tlsMImgBk";
	private static final String KEY_IMAGE_TOP = "tlsMImgTop";
	/**
	 * Set by createView before any add* helper runs; the helpers use it as the Context for every
	 * view they create.
	 */
	FragmentActivity currentActivity;
	/**
	 * Screen width from the config manager, read at the start of createView because addBkImages
	 * sizes each back image from it.
	 */
	int width;
	int previousScrollX = 0;
	int scrollDirection = 1; // -1 is for left, 1 is for right
	private final static int DIRECTION_LEFT = -1;
	private final static int DIRECTION_RIGHT = 1;
	
	/**
	 * Filled by addBgImages with the names parsed from the background key.
	 */
	String[] images;
	
	FrameLayout rootLayout; // Root image layout

	ParallaxHorizontalScrollView bkScrollView; // Back images scroll view
	ParallaxHorizontalScrollView topScrollView; // Top images scroll view

	LinearLayout bgImageList; // Container for background images
	LinearLayout bkImageList; // ... for back images
	LinearLayout topImageList; // ... for top images
	
	boolean autoScrollEnabled=true;
	
	/**
	 * Queues for download every file the view will later read. That is each background name from
	 * getImages, then the back and top image of each "sm" entry, skipping entries whose key is
	 * empty.
	 */
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr manager) {
		
		String[] images = null;
		images = getImages(onion);

		if (images != null && images.length > 0) {
			for (int i = 0; i < images.length; i++) {
				String img = images[i];
				manager.getUDM().getDlQue().addFile(img);
			}
		}
		
		AUL_ConfigArray sm = onion.arrayForKey("sm");
		if(sm!=null){
			for(int i=0; i<sm.length();i++){
				AUL_Config subMenu = sm.getConfigAtIndex(i);
				String img = subMenu.stringForKey(KEY_IMAGE_BACK);
				if (!"".equals(img)) {
					manager.getUDM().getDlQue().addFile(img);
				}
				img = subMenu.stringForKey(KEY_IMAGE_TOP);
				if (!"".equals(img)) {
					manager.getUDM().getDlQue().addFile(img);
				}
			}
		}
		
	}

	/**
	 * Strips square brackets, double quotes and backslashes, then splits on commas. For example,
	 * ["a.png","b.png"] becomes {"a.png", "b.png"}. Spaces after the commas are kept. An empty
	 * value gives a one-element array holding an empty string, not an empty array.
	 */
	public static String[] getImages(AUL_Config onion) {
		String[] images = null;
		String imagesStr = "";
		imagesStr = onion.stringForKey(KEY_IMAGES);
		// sometimes a \ is added to the string, take it out
		imagesStr = imagesStr.replaceAll("\\[", "").replaceAll("\\]", "")
				.replaceAll("\"", "").replaceAll("\\\\", "");
		if (imagesStr != null) {
			images = imagesStr.split(",");
		}
		return images;
	}

	public static String getScreenType() {
		return SCREEN_TYPE;
	}

	@Override
	public View createView(FragmentActivity activity) {
		this.currentActivity = activity;
		// Read before the layers are built, since addBkImages uses it for image widths.
		width = AUL_ConfigMgr.getInstance().getWidth(activity);
		
		rootLayout = new FrameLayout(activity);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

		int bgColor = AUL_ConfigMgr.getInstance().getColourBackground();
		// A stored colour of 0 means none was set, so black is used instead.
		if (bgColor == 0) {
			bgColor = Color.BLACK;
		}
		rootLayout.setBackgroundColor(bgColor);
		
		addBgImages();
		// Children are stacked in the order they are added: background list first, then the back
		// images scrolling over it, then the top images, whose scrolling moves the back layer.
		rootLayout.addView(bgImageList);
		addBkImages();
		rootLayout.addView(bkScrollView);
		addTopImages();
		// Links the top row to the back row at factor 0.5, so swiping the top layer also moves the
		// back layer by a scaled amount.
		topScrollView.parallaxViewBy(bkScrollView, 0.5f);
		rootLayout.addView(topScrollView);
		
		return rootLayout;
	}

	/**
	 * Creates one ImageView per background name in a plain horizontal row with no scroll view of
	 * its own. The bitmaps are scaled to the screen width and stretched with FIT_XY to the row
	 * height. The row moves only through the parallax link set in addBkImages.
	 */
	private void addBgImages() {
		bgImageList = new LinearLayout(currentActivity);
		bgImageList.setOrientation(LinearLayout.HORIZONTAL);
		bgImageList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
		
		images = getImages(getConfig());
		for(int i=0; i<images.length;i++){
			ImageView imageView = new ImageView(currentActivity);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			Bitmap image = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir() + "/" + images[i], AUL_ConfigMgr.getInstance().getWidth(currentActivity));
			imageView.setImageBitmap(image);
			bgImageList.addView(imageView);
		}
		
	}

	private void addBkImages() {
		bkScrollView = new ParallaxHorizontalScrollView(currentActivity);
		// This link needs bgImageList, so addBgImages must have run first.
		bkScrollView.parallaxViewBy(bgImageList, 0.5f);
		
		bkImageList = new LinearLayout(currentActivity);
		bkImageList.setOrientation(LinearLayout.HORIZONTAL);
		bkImageList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
		// Entries without a back image are skipped, so the number of back frames can differ from
		// the number of top frames.
		AUL_ConfigArray sm = getConfig().arrayForKey("sm");
		if(sm!=null){
			for(int i=0; i<sm.length();i++){
				AUL_Config subMenu = sm.getConfigAtIndex(i);
				String imagePath = subMenu.stringForKey(KEY_IMAGE_BACK);
				if(!"".equals(imagePath)){
					FrameLayout imageLayout = new FrameLayout(currentActivity);
					// Each back frame is the full screen height. Its image is half the screen
					// width, right-aligned and vertically centred.
					imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            AUL_ConfigMgr.getInstance().getHeight(currentActivity)));
					
					ImageView imageView = new ImageView(currentActivity);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            width / 2,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_VERTICAL | Gravity.RIGHT));
					
					// The bitmap is scaled to the full screen width even though its view is only
					// half as wide.
					Bitmap image = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir() + "/" + imagePath, width, true);
					imageView.setImageBitmap(image);
					imageLayout.addView(imageView);
					bkImageList.addView(imageLayout);
				}
			}
		}
		bkScrollView.addView(bkImageList);
	}
	
	/**
	 * Builds the top layer with one screen-wide frame per submenu, each centring its image at half
	 * the screen height.
	 */
	private void addTopImages() {
		topScrollView = new ParallaxHorizontalScrollView(currentActivity);
		topScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
		topScrollView.setVerticalScrollBarEnabled(false);
		topScrollView.setHorizontalScrollBarEnabled(false);

		topImageList = new LinearLayout(currentActivity);
		topImageList.setOrientation(LinearLayout.HORIZONTAL);
		topImageList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
		AUL_ConfigArray sm = getConfig().arrayForKey("sm");
		if(sm!=null){
			for(int i=0; i<sm.length();i++){
				AUL_Config subMenu = sm.getConfigAtIndex(i);
				String imagePath = subMenu.stringForKey(KEY_IMAGE_TOP);
				if(!"".equals(imagePath)){
					FrameLayout imageLayout = new FrameLayout(currentActivity);
					// Every top frame is exactly one screen wide, so each swipe of one screen
					// width moves to the next submenu image.
					imageLayout.setLayoutParams(new LinearLayout.LayoutParams(
	                        AUL_ConfigMgr.getInstance().getWidth(currentActivity),
	                        LinearLayout.LayoutParams.MATCH_PARENT));
					ImageView imageView = new ImageView(currentActivity);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            AUL_ConfigMgr.getInstance().getHeight(currentActivity) / 2,
                            Gravity.CENTER));
					// With a fixed height of half the screen, this lets the width follow the
					// image's aspect ratio.
					imageView.setAdjustViewBounds(true);
					// The bitmap is scaled to the same half-screen height the view is given.
					Bitmap image = AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir() + "/" + imagePath, AUL_ConfigMgr.getInstance().getHeight(currentActivity) / 2, true);
					imageView.setImageBitmap(image);
					imageLayout.addView(imageView);
					topImageList.addView(imageLayout);
				}
			}
		}
		topScrollView.addView(topImageList);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = createView(getActivity());
		// Called after createView, so the frame setup runs on a view that is already built.
		super.setupFrameUi();
		
		return view;
	}

	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
