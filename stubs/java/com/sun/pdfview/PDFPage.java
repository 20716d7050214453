// Stand-in for com.sun.pdfview.PDFPage of the Android PDF renderer (andpdf). No PDF renderer is
// rebuilt: a page knows its size and renders to a blank (white) bitmap.
package com.sun.pdfview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

public class PDFPage {

	private final float width;
	private final float height;

	PDFPage(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** Width in points. */
	public float getWidth() {
		return width;
	}

	/** Height in points. */
	public float getHeight() {
		return height;
	}

	/** A width x height bitmap of the page, white if drawbg is set; clip and wait are not used. */
	public Bitmap getImage(int width, int height, RectF clip, boolean drawbg, boolean wait) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (drawbg) {
			bitmap.eraseColor(Color.WHITE);
		}
		return bitmap;
	}
}
