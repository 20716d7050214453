/*
 * Shows one image file, named by the imgFN config key, stretched to fill the screen.
 * getContentFiles queues that file for download when the name is non-empty. createView later loads
 * it from the app's files directory, scaled using the screen width, into an ImageView; if no
 * bitmap comes back, the view stays empty.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_BitmapTools;

public class BI_ImageView extends AUL_Plugin  {
	private static final String SCREEN_TYPE = "ImgV";
	/** File name of the image  */
	private static final String KEY_IMG_FN = "imgFN";
	

	public static String getScreenType() {
		return SCREEN_TYPE;
	}
	
	public static void getContentFiles(AUL_Config onion, AUL_ConfigMgr configMgr) {
		String imgFN= onion.stringForKey(KEY_IMG_FN);
		// An empty name queues nothing.
		if(!"".equals(imgFN)){
			configMgr.getUDM().getDlQue().addFile(imgFN);
		}
	}
	

	@Override
	public View createView(FragmentActivity currentActivity) {
		ImageView imageView= new ImageView(currentActivity);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches each axis separately, so the image's aspect ratio is not kept.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		Bitmap backgroundImage=AUL_BitmapTools.getScaledBitmap(currentActivity.getFilesDir() + "/" + getConfig().stringForKey(KEY_IMG_FN), AUL_ConfigMgr.getInstance().getWidth(currentActivity));
		if(backgroundImage!=null){
			imageView.setImageBitmap(backgroundImage);
		}
		return imageView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = createView(getActivity());	
		super.setupFrameUi();
		
		return inflatedView;
	}	

	/**
	 * Determine if we can host a banner
	 * 
	 * @return true
	 */
	@Override
	public boolean canHostBrandingBanner() {
		return true;
	}
}
