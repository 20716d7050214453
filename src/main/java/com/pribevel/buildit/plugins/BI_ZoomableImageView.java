/*
 * Shows one image file from the app files directory in an ImageViewTouch, which lets the user zoom
 * and pan it. getContentFiles adds the configured image name to the download queue. createView
 * decodes the image scaled to the width from AUL_ConfigMgr and falls back to a bundled
 * missing-resource drawable when decoding gives null. onCreateView builds the view with the host
 * activity and then calls setupFrameUi.
 */
package com.pribevel.buildit.plugins;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.utils.AUL_BitmapTools;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The Class BI_ZoomableImageView plug-in displays an image that can be zoomed
 * and panned.
 * 
 */
public class BI_ZoomableImageView extends AUL_Plugin {

    public static final String KEY_IMAGE = "imgFN";

    public static final String KEY_FULL_SCREEN = "viewFS";

    private static final String SCREEN_TYPE = "zmImgV";

    public static String getScreenType() {
        return SCREEN_TYPE;
    }

    /**
     * The image name is queued only when it is not the empty string.
     */
    public static void getContentFiles(AUL_Config config,
            AUL_ConfigMgr configMgr) {
        // enqueue referenced image
        String imgFN = config.stringForKey(KEY_IMAGE);
        if (!"".equals(imgFN)) {
            configMgr.getUDM().getDlQue().addFile(imgFN);
        }
    }

    @Override
    public View createView(FragmentActivity activity) {

        ImageViewTouch imageView = new ImageViewTouch(activity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        AUL_Config config = getConfig();
        String imageFN = config.stringForKey(BI_ZoomableImageView.KEY_IMAGE);
        // The path is the files directory, a slash and the stored name, so the name "a.png"
        // becomes filesDir + "/a.png".
        String source = activity.getFilesDir() + "/" + imageFN;

        // The bitmap is requested at the width AUL_ConfigMgr gives for this activity. A null
        // result selects the placeholder below.
        Bitmap bm = AUL_BitmapTools.getScaledBitmap(source,
                AUL_ConfigMgr.getInstance().getWidth(activity));

        if (bm == null) {
            imageView.setImageResource(R.drawable.missingresource);
        } else {
            imageView.setImageBitmap(bm);
        }
        
        return imageView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean canHostBrandingBanner() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = createView(getActivity());

        // Set up particular frame UI requirements
        super.setupFrameUi();
        
        return view;
    }

}
