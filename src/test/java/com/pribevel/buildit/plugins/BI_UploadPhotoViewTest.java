/*
 * Feeds the "uplImg" screen a chosen photo and checks how it is shown. The test writes a 2000 x
 * 1500 PNG to the cache directory and hands its file URI to the fragment tagged activityBody
 * through onActivityResult with ACTIVITY_ID_SELECT_PHOTO. It then finds the visible ImageView
 * holding a bitmap. That bitmap must be between one and two screen widths wide and keep the
 * photo's 4:3 shape.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BI_UploadPhotoViewTest {

	@Test
	public void aLargeChosenPhotoIsShownSampledToTheScreen() throws Exception {
		AUL_ViewHostActivity page = open("{\"st\":\"uplImg\",\"uplImgEmlAdd\":\"photos@gctenpincup.pribevel.com\",\"uplImgTxt\":\"Share your best frame\"}");
		File photo = new File(page.getCacheDir(), "camera.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// RGB_565 at 2000 x 1500 gives a 4:3 PNG whose shape can be checked after scaling.
			Bitmap.createBitmap(2000, 1500, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AUL_Plugin upload = (AUL_Plugin) page.getSupportFragmentManager().findFragmentByTag("activityBody");
		upload.onActivityResult(AUL_Plugin.ACTIVITY_ID_SELECT_PHOTO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		ImageView picture = null;
		for (ImageView each : ContentScreensTest.all(upload.getView(), ImageView.class)) {
			// When several ImageViews match, the last one in depth-first order is kept.
			if (each.getVisibility() == View.VISIBLE && each.getDrawable() instanceof BitmapDrawable) {
				picture = each;
			}
		}
		int width = ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
		int screen = AUL_ConfigMgr.getInstance().getWidth(page);
		// A range, not an exact width: on a 720-wide screen, a width of 1000 passes, while 2000
		// (two screens) and 500 fail.
		assertTrue(width + " for a screen of " + screen, width >= screen && width < 2 * screen);
		// The height must be three quarters of the width within one pixel, the 1500/2000 ratio of
		// the written photo, e.g. 750 for a width of 1000.
		assertEquals(width * 0.75f, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight(), 1f);
	}
}
