/*
 * Builds a screen where the user picks an image from the gallery or takes one with the camera,
 * previews it, and then passes it to BI_SendEmailButton to be emailed. createView builds the view
 * tree and keeps the preview and upload button in fields. onClick starts the picker or camera
 * through the host activity. onActivityResult then stores the image Uri in selectedImage and calls
 * updateView, which decodes the image, shows it and reveals the upload button. The camera path
 * works only because onClick and onActivityResult build the same DCIM file name from photoId,
 * which advances after a successful capture result.
 */
package com.pribevel.buildit.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.admin.AUL_AdminTouchListener;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.core.startup.AUL_UploadDownloadManager;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_Background;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BI_UploadPhotoView extends AUL_Plugin implements OnClickListener {
	/**
	 * Plugin type string returned by getScreenType.
	 */
	private static final String SCREEN_TYPE = "uplImg";
	/**
	 * Config key for the recipient address, used only when AUL_Log reports a non-debug build.
	 */
	private static final String KEY_UPLOAD_PHOTO_SCREEN_EMAIL_ADDRESS = "uplImgEmlAdd";
	/**
	 * Config key for the optional instruction text shown under the buttons; an empty value adds no
	 * text view.
	 */
	private static final String KEY_UPLOAD_PHOTO_SCREEN_TEXT = "uplImgTxt";
	
	/**
	 * Set in onCreate and again in createView; used to start activities, read the content resolver
	 * and build the camera file name.
	 */
	private FragmentActivity currentActivity;
	
	private ImageView picture;
	
	/**
	 * Null until a picker or camera result arrives; updateView decodes it and the upload click
	 * sends it.
	 */
	private Uri selectedImage;
	
	/**
	 * Suffix of the camera file name, starting at 1 for each instance; the first capture targets
	 * "<app_name> 1.jpg" in DCIM.
	 */
	private int photoId = 1;
	
	/**
	 * Starts invisible, and invisible views get no clicks, so "upload" can only be tapped once
	 * updateView has shown a picture.
	 */
	private TextView uploadButton;

	public static void getContentFiles(AUL_Config config, AUL_ConfigMgr configMgr){
	}

	public static String getScreenType(){
		return SCREEN_TYPE;
	}

	/**
	 * The root RelativeLayout stacks three children in order: the background image, the vertical
	 * content column, and the upload bar pinned to the bottom over them.
	 */
	@Override
	public View createView(FragmentActivity currentActivity) {
		this.currentActivity = currentActivity;
		
		RelativeLayout layout = new RelativeLayout(currentActivity);
		
		int bgColour = AUL_ConfigMgr.getInstance().getColourBackground();
		// A config colour of 0 is treated as unset and replaced with opaque black.
		if(bgColour == 0){
			bgColour = Color.BLACK;
		}
		
		layout.setBackgroundColor(bgColour);
		
		// Setting a listener makes the root clickable, so it keeps receiving the touch stream that
		// the admin touch listener below watches.
		layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				//do nothing
			}

		});

		layout.setOnTouchListener(new AUL_AdminTouchListener(this.currentActivity));
		
		// The background file name comes from config key "bgFile" and is resolved inside the app's
		// private files directory.
		AUL_Background clBG = new AUL_Background(currentActivity, getConfig().intForKey("bgFileScaleProportional"));
		clBG.setImageBitmap(currentActivity.getFilesDir()+"/"+getConfig().stringForKey("bgFile"), currentActivity);
		
		layout.addView(clBG);
		
		LinearLayout contentLayout = new LinearLayout(currentActivity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//buttons layout
		LinearLayout buttonsLayout = new LinearLayout(currentActivity);
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// With a weight sum of 1 and two children weighted 0.5 each, the two buttons split the row
		// width evenly.
		buttonsLayout.setWeightSum(1.0f);
		buttonsLayout.setPadding(20, 20, 20, 10);
		
		//button style
		float cornerRadii = 10.0f;
		// RoundRectShape takes eight values, an x and y radius for each of the four corners, so
		// all corners get a 10 px radius.
		float[] roundedCorner = new float[8];
		roundedCorner[0] = cornerRadii;
		roundedCorner[1] = cornerRadii;
		roundedCorner[2] = cornerRadii;
		roundedCorner[3] = cornerRadii;
		roundedCorner[4] = cornerRadii;
		roundedCorner[5] = cornerRadii;
		roundedCorner[6] = cornerRadii;
		roundedCorner[7] = cornerRadii;

		ShapeDrawable sdb = new ShapeDrawable(new RoundRectShape(roundedCorner, null,null));
		sdb.getPaint().setStyle(Style.FILL);
        sdb.getPaint().setColor(AUL_ConfigMgr.getInstance().getColourTableRowText());

        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(roundedCorner, null,null));
        sd.getPaint().setStyle(Style.FILL);
        sd.getPaint().setColor(AUL_ConfigMgr.getInstance().getColourTableRow());

        Drawable[] layers = new Drawable[2];
        layers[0] = sdb;
        layers[1] = sd;

        // The second layer, in the row colour, is inset 3 px on every side, so the first layer in
        // the text colour shows as a 3 px rounded border.
        LayerDrawable drawable = new LayerDrawable(layers);
        drawable.setLayerInset(1, 3, 3, 3, 3);
        
        int height = LayoutParams.MATCH_PARENT;
		int currentScreenHeight = AUL_ConfigMgr.getInstance().getHeight(this.currentActivity);
		// Buttons are 9% of the screen height when it is known, for example 1920 gives 172 px;
		// otherwise MATCH_PARENT is kept as a marker that selects WRAP_CONTENT below.
		if(currentScreenHeight > 0){
			height = (int)(currentScreenHeight * 0.09);
		}
		
		//first (choose button)
		TextView choosePhoto = new TextView(currentActivity);
		choosePhoto.setTag("choose");
		LinearLayout.LayoutParams layoutParameters;
		if(height == LayoutParams.MATCH_PARENT){
			layoutParameters = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT);
		}else{
			layoutParameters = new LinearLayout.LayoutParams( 0, height);
		}
		
		layoutParameters.weight = 0.5f;
		choosePhoto.setLayoutParams(layoutParameters);
		choosePhoto.setText("Choose From Library");
		choosePhoto.setGravity(Gravity.CENTER);
		choosePhoto.setTextColor(AUL_ConfigMgr.getInstance().getColourTableRowText());

		// Tell button to update it's background when "state_pressed" is set.
		StateListDrawable states = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first matching
		// entry, and the empty state set added next matches every state.
		states.addState(new int[]{
				android.R.attr.state_pressed},
				new ColorDrawable(Color.argb(200, 255, 255, 255)));
		states.addState(new int[]{},drawable);

		// setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			choosePhoto.setBackground(states);
		}else{
			choosePhoto.setBackgroundDrawable(states);
		}
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		
		// Each button carries a tag ("choose", "take", "upload"), and this one listener dispatches
		// on that tag in onClick.
		choosePhoto.setOnClickListener(this);
		
		buttonsLayout.addView(choosePhoto);
		
		//second (take photo button)
		TextView takePhoto = new TextView(currentActivity);
		takePhoto.setTag("take");
		if(height == LayoutParams.MATCH_PARENT){
			layoutParameters = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT);
		}else{
			layoutParameters = new LinearLayout.LayoutParams( 0, height);
		}
		
		layoutParameters.weight = 0.5f;
		takePhoto.setLayoutParams(layoutParameters);
		takePhoto.setText("Take Photo");
		takePhoto.setGravity(Gravity.CENTER);
		takePhoto.setTextColor(AUL_ConfigMgr.getInstance().getColourTableRowText());

		// Tell button to update it's background when "state_pressed" is set.
		StateListDrawable statesSP = new StateListDrawable();
		statesSP.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.argb(200, 255, 255, 255)));
		statesSP.addState(new int[]{},drawable);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			takePhoto.setBackground(statesSP);
		}else{
			takePhoto.setBackgroundDrawable(statesSP);
		}
		
		takePhoto.setOnClickListener(this);
		
		buttonsLayout.addView(takePhoto);
		
		contentLayout.addView(buttonsLayout);
		
		String uploadTextStr = getConfig().stringForKey(KEY_UPLOAD_PHOTO_SCREEN_TEXT);
		if(!"".equals(uploadTextStr)){
			TextView uploadText = new TextView(currentActivity);
			uploadText.setText(uploadTextStr);
			uploadText.setGravity(Gravity.CENTER);
			uploadText.setTextColor(AUL_ConfigMgr.getInstance().getColourTableRowText());
			
			contentLayout.addView(uploadText);
		}
		
		picture = new ImageView(currentActivity);
		picture.setVisibility(View.INVISIBLE);
		picture.setScaleType(ScaleType.FIT_CENTER);
		
		// The preview takes the remaining height of the column and stays invisible until an image
		// is decoded.
		contentLayout.addView(picture, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		layout.addView(contentLayout);
		/*******************
		 * Upload button bar
		 *******************/
		
		LinearLayout uploadLayout = new LinearLayout(currentActivity);
		uploadLayout.setOrientation(LinearLayout.HORIZONTAL);
		uploadLayout.setWeightSum(1.0f);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Aligning to the parent bottom places the upload bar over the bottom of the content
		// column, not below it.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		uploadLayout.setLayoutParams(layoutParams);
		
		LinearLayout uploadLayoutStart = new LinearLayout(currentActivity);
		LinearLayout.LayoutParams uploadLayoutStartParams = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT);
		// Two 0.25 spacers around a 0.5 button centre it at half the width; the end spacer reuses
		// this same params object.
		uploadLayoutStartParams.weight = 0.25f;
		uploadLayoutStart.setLayoutParams(uploadLayoutStartParams);
		uploadLayout.addView(uploadLayoutStart);
		
		uploadButton = new TextView(currentActivity);
		uploadButton.setTag("upload");
		uploadButton.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams uploadLayoutParams;
		if(height == LayoutParams.MATCH_PARENT){
			uploadLayoutParams = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT);
		}else{
			uploadLayoutParams = new LinearLayout.LayoutParams( 0, height);
		}
		uploadLayoutParams.weight = 0.5f;
		uploadButton.setLayoutParams(uploadLayoutParams);
		uploadButton.setText("Upload Photo");
		uploadButton.setGravity(Gravity.CENTER);
		uploadButton.setTextColor(AUL_ConfigMgr.getInstance().getColourTableRowText());
		
		float cornerRadiiU = 10.0f;
		float[] roundedCornerU = new float[8];
		roundedCornerU[0] = cornerRadiiU;
		roundedCornerU[1] = cornerRadiiU;
		roundedCornerU[2] = cornerRadiiU;
		roundedCornerU[3] = cornerRadiiU;
		roundedCornerU[4] = cornerRadiiU;
		roundedCornerU[5] = cornerRadiiU;
		roundedCornerU[6] = cornerRadiiU;
		roundedCornerU[7] = cornerRadiiU;

		ShapeDrawable sdbU = new ShapeDrawable(new RoundRectShape(roundedCornerU, null,null));
		sdbU.getPaint().setStyle(Style.FILL);
		sdbU.getPaint().setColor(AUL_ConfigMgr.getInstance().getColourTableRowText());

        ShapeDrawable sdU = new ShapeDrawable(new RoundRectShape(roundedCornerU, null,null));
        sdU.getPaint().setStyle(Style.FILL);
        sdU.getPaint().setColor(AUL_ConfigMgr.getInstance().getColourTableRow());

        Drawable[] layersU = new Drawable[2];
        layersU[0] = sdbU;
        layersU[1] = sdU;

        LayerDrawable drawableU = new LayerDrawable(layersU);
        // The upload button gets its own copy of the same 3 px border style as the two top
        // buttons.
        drawableU.setLayerInset(1, 3, 3, 3, 3);

        // Tell button to update it's background when "state_pressed" is set.
		StateListDrawable statesU = new StateListDrawable();
		statesU.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.argb(200, 255, 255, 255)));
		statesU.addState(new int[]{},drawableU);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			uploadButton.setBackground(statesU);
		}else{
			uploadButton.setBackgroundDrawable(statesU);
		}
		
		uploadButton.setOnClickListener(this);
		
		uploadLayout.addView(uploadButton);
		
		LinearLayout uploadLayoutEnd = new LinearLayout(currentActivity);
		uploadLayoutEnd.setLayoutParams(uploadLayoutStartParams);
		uploadLayout.addView(uploadLayoutEnd);
		
		layout.addView(uploadLayout);
		
		return layout;
	}

	/* (non-Javadoc)
	 * @see com.pribevel.buildit.plugins.AUL_Plugin#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Caches the host activity before onCreateView uses it for createView.
		currentActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflater and container are not used; the whole tree comes from createView, and
		// super.setupFrameUi runs only after it exists.
		View view = createView(currentActivity);
		super.setupFrameUi();
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

		switch(requestCode) { 
		case ACTIVITY_ID_SELECT_PHOTO:
			if(resultCode == Activity.RESULT_OK){  
				// The picker returns the chosen image as the Uri in the result's data.
				selectedImage = imageReturnedIntent.getData();
				updateView();
			}
			break;
		case ACTIVITY_ID_TAKE_PHOTO:
			if(resultCode == Activity.RESULT_OK){
				if(AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()){
					// This rebuilds the name onClick passed as EXTRA_OUTPUT, so the file the
					// camera wrote is found again. photoId then moves on whether or not that file
					// exists. If the file is missing, the previous selection and preview stay as
					// they were.
					File captureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),currentActivity.getResources().getString(R.string.app_name) + " " + photoId + ".jpg");
					photoId++;
					if(captureFile != null && captureFile.exists()){
						selectedImage = Uri.fromFile(captureFile);
						updateView();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Registers this plugin as the current one before any tag is handled.
		AUL_PluginMgr.getInstance().setCurrentPlugin(this);
		String tag = (String)v.getTag();

		if("choose".equals(tag)){
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			currentActivity.startActivityForResult(photoPickerIntent, ACTIVITY_ID_SELECT_PHOTO);
		}else if("take".equals(tag)){
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT is added only when external storage is readable and writable; the
			// result handler applies the same check before looking for the file.
			if(AUL_UploadDownloadManager.isExternalStorageReadable() && AUL_UploadDownloadManager.isExternalStorageWritable()){
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),currentActivity.getResources().getString(R.string.app_name) + " " + photoId + ".jpg")));
			}
			currentActivity.startActivityForResult(cameraIntent, ACTIVITY_ID_TAKE_PHOTO);
		}else if("upload".equals(tag)){
			String recipient = "";
			// Debug builds send to the address in the debug_email_address string resource instead
			// of the configured one.
			if(AUL_Log.isDebug()){
				recipient = currentActivity.getString(R.string.debug_email_address);
			}else{
				recipient = getConfig().stringForKey(KEY_UPLOAD_PHOTO_SCREEN_EMAIL_ADDRESS);
			}
			BI_SendEmailButton.onPictureEmailButtonClick(currentActivity, selectedImage, recipient);
		}
	}


	/**
	 * Opens selectedImage through the content resolver, so it handles both content Uris from the
	 * picker and file Uris from the camera.
	 */
	private void updateView(){
		try {
			InputStream imageStream = currentActivity.getContentResolver().openInputStream(selectedImage);
			
			BitmapFactory.Options optionsEnd = new BitmapFactory.Options();
			optionsEnd.inPreferredConfig = Bitmap.Config.RGB_565;
			int currentScreenWidth = AUL_ConfigMgr.getInstance().getWidth(this.currentActivity);
			
			if(currentScreenWidth > 0){
				// The size is read first, so the image is decoded sampled down by a power of two
				// to no less than the screen width, in RGB_565, which uses 2 bytes per pixel.
				optionsEnd.inJustDecodeBounds = true;
				// The bounds-only pass uses up the stream, so it is closed and opened again before
				// the real decode.
				BitmapFactory.decodeStream(imageStream, null, optionsEnd);
				imageStream.close();
				imageStream = currentActivity.getContentResolver().openInputStream(selectedImage);
				optionsEnd.inJustDecodeBounds = false;
				// Integer division gives the sample size: 4000 px wide on a 1080 px screen gives
				// 3, while an image narrower than the screen gives 0, which is raised to 1 for a
				// full-size decode.
				optionsEnd.inSampleSize = Math.max(1, optionsEnd.outWidth / currentScreenWidth);
			}
			// When the screen width is unknown (0 or less), this is the only decode, at full size
			// in RGB_565.
			Bitmap selectedImageBmp = BitmapFactory.decodeStream(imageStream, null, optionsEnd);
			imageStream.close();
			
			picture.setImageBitmap(selectedImageBmp);
			picture.setVisibility(View.VISIBLE);
			uploadButton.setVisibility(View.VISIBLE);
		}catch(IOException e){
			AUL_Log.e(getClass().getName(), "Selected image not found...", e);
		}
	}

	/**
	 * Reads the image bounds first, then decodes with a power-of-two sample size chosen so that
	 * both sides stay at least REQUIRED_SIZE.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(currentActivity.getContentResolver().openInputStream(selectedImage), null, o);

		// The new size we want to scale to
		final int REQUIRED_SIZE = 100;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// The loop halves both sides while both halves stay at least 100. For 1000x800 it steps
		// through 500x400, 250x200 and 125x100, stops because 62 is below 100, and ends with scale
		// 8.
		while(true) {
			if(width_tmp/2 < REQUIRED_SIZE
					|| height_tmp/2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeStream(currentActivity.getContentResolver().openInputStream(selectedImage), null, o2);
	}
	
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
