/*
 * Checks AUL_BitmapTools with native graphics, so bitmaps hold real pixels and encoded PNGs
 * decode. Fitting a 400x200 image to width 100 keeps its 2:1 ratio and gives 100x50, and a
 * ColorDrawable, which has no intrinsic size, still comes out blue. A red colour filter over white
 * gives red 255 and green 0, and an effect on a null bitmap leaves null instead of failing.
 */
package com.pribevel.buildit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.pribevel.buildit.StandInRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AUL_BitmapToolsTest {

	/**
	 * A bitmap of the given size filled with one colour.
	 */
	private static Bitmap filled(int colour, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	@Test
	public void fitsAnImageToTheWidthAndDrawsADrawableWithoutSize() throws Exception {
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wide.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			filled(Color.WHITE, 400, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap fitted = AUL_BitmapTools.getFitToWidthBitmap(image.getPath(), 100);
		assertEquals(100, fitted.getWidth());
		assertEquals(50, fitted.getHeight());

		Bitmap colour = AUL_BitmapTools.drawableToBitmap(new ColorDrawable(Color.BLUE));
		assertEquals(Color.BLUE, colour.getPixel(0, 0));
	}

	@Test
	public void effectsUseTheGivenColourAndPassOverAMissingBitmap() {
		Bitmap red = new AUL_BitmapTools(filled(Color.WHITE, 10, 10)).applyColorFilter(Color.RED).getCurrentBitmap();
		assertEquals(255, Color.red(red.getPixel(5, 5)));
		assertEquals(0, Color.green(red.getPixel(5, 5)));

		assertNull(new AUL_BitmapTools(null).applyAlpha(100).getCurrentBitmap());
	}
}
