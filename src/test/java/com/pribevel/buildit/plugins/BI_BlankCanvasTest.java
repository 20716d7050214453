/*
 * Opens blank canvas pages on a 384x512 dp screen with native graphics and checks where the
 * children land. Each child's ex, ey, ew and eh values are scaled from a design canvas to the
 * width AUL_ConfigMgr reports. element gives the view that holds a child's text, and place gives
 * its FrameLayout params.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.colourAt;
import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(StandInRunner.class)
@Config(qualifiers = "w384dp-h512dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BI_BlankCanvasTest {

	/**
	 * The positioned element is the text's parent, so the margins, alpha and rotation are checked
	 * on it, not on the TextView.
	 */
	private static View element(Activity page, String text) {
		return (View) find(page, text).getParent();
	}

	private static FrameLayout.LayoutParams place(Activity page, String text) {
		return (FrameLayout.LayoutParams) element(page, text).getLayoutParams();
	}

	@Test
	public void placesItsChildrenOnTheScaledDesignCanvas() throws Exception {
		Activity page = open("{\"st\":\"sm\",\"sm\":[{\"st\":\"blnkCnvs\",\"t\":\"Canvas\",\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Logo\",\"ex\":\"96\",\"ey\":\"0\",\"ew\":\"192\",\"eh\":\"60\",\"alphExp\":\"80\"},"
				+ "{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Across\",\"ex\":\"0\",\"ey\":\"600\",\"ew\":\"-1\",\"eh\":\"100\",\"rotatDegExp\":\"-5\"}]}]}");
		View row = find(page, "Canvas");
		tap(row);
		// After the tap, black is drawn where the menu row was, so the canvas covers it.
		assertEquals("the menu's row is covered", Color.BLACK, colourAt(row));
		int width = AUL_ConfigMgr.getInstance().getWidth(page);
		// ex 96 gives width/8 and ew 192 gives width/4, so the design canvas is 768 units wide; on
		// a width of 768 they stay 96 and 192.
		assertEquals(width / 8, place(page, "Logo").leftMargin);
		assertEquals(width / 4, place(page, "Logo").width);
		// alphExp 80 gives an alpha of 0.8.
		assertEquals(0.8f, element(page, "Logo").getAlpha(), 0.001f);
		// An ew of -1 gives MATCH_PARENT, so the element spans the full screen width.
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, place(page, "Across").width);
		assertEquals(width, element(page, "Across").getWidth());
		// rotatDegExp -5 turns the element by -5 degrees.
		assertEquals(-5f, element(page, "Across").getRotation(), 0.001f);
	}

	@Test
	public void expressionsScaleTheirTermsWorkLeftToRightAndFollowPointers() {
		Activity page = open("{\"st\":\"blnkCnvs\",\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"ID\":\"logo\",\"plnTxt\":\"Logo\",\"ex\":\"84\",\"ey\":\"100\",\"ew\":\"192\",\"eh\":\"60\"},"
				+ "{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Beside\",\"ex\":\"logo.x+logo.width\",\"ey\":\"logo.y\",\"ew\":\"768/2\",\"eh\":\"60\"},"
				+ "{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Sum\",\"ex\":\"96+96*2\",\"ey\":\"0\",\"ew\":\"100\",\"eh\":\"60\"}]}");
		int width = AUL_ConfigMgr.getInstance().getWidth(page);
		FrameLayout.LayoutParams logo = place(page, "Logo");
		FrameLayout.LayoutParams beside = place(page, "Beside");
		// logo.x+logo.width resolves through the element with ID logo, so Beside starts where Logo
		// ends and takes Logo's top.
		assertEquals(logo.leftMargin + logo.width, beside.leftMargin);
		assertEquals(logo.topMargin, beside.topMargin);
		// 768/2 is half the design width, so it scales to width/2.
		assertEquals(width / 2, beside.width);
		// 96+96*2 is worked left to right, as (96+96)*2 = 384, half of 768, so width/2; with the
		// usual precedence it would be 288.
		assertEquals(width / 2, place(page, "Sum").leftMargin);
	}
}
