/*
 * Tests a menu entry of type "sbsm" by opening pages from JSON configs, tapping rows by their text
 * and checking which plugin AUL_PluginMgr then reports as current. In the first case the "sbsm"
 * entry sits under "scFtr", and tapping its one child opens that child's plain text screen. In the
 * second case the "sbsm" entry is a row of the "sm" menu. Once opened, it must cover the menu, so
 * that a raw touch on a menu row behind it changes nothing, while its own button still opens the
 * child.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.colourAt;
import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(StandInRunner.class)
public class BI_SingleButtonMenuTest {

	@Test
	public void footerButtonOpensItsScreen() throws Exception {
		Activity page = open("{\"st\":\"sm\",\"sm\":[],\"scFtr\":{\"st\":\"sbsm\",\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"House rules\",\"plnTxt\":\"No food on the approach\"}]}}");
		tap(page, "House rules");
		assertNotNull(find(page, "No food on the approach"));
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_PlainText);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void asAScreenOfItsOwnItsButtonOpensItsScreen() throws Exception {
		Activity page = open("{\"st\":\"sm\",\"sm\":[{\"st\":\"sbsm\",\"t\":\"Lanes\",\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Book a lane\",\"plnTxt\":\"Lanes open at nine\"}]},"
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Scores\"},{\"st\":\"plnTxtPlgn\",\"t\":\"Prizes\"}]}");
		View row = find(page, "Prizes");
		tap(page, "Lanes");
		// Reading the row's colour back as black shows that the opened screen is drawn over it.
		assertEquals("the menu's row is covered", Color.BLACK, colourAt(row));
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// the menu ignores a second tap within 250 ms, so this one would be ignored without the wait
		Thread.sleep(300);
		// A down and up one pixel inside the row's top-left corner. The events are dispatched from
		// the root view, so they reach whatever is on top at that point, as a finger would, rather
		// than going straight to the row.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			row.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
		}
		// Runs a second of main-looper time, so any screen change the touch started has happened
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The touch must have landed on the covering screen, so the single-button menu is still
		// the current plugin.
		assertTrue("the menu's row takes no tap", AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_SingleButtonMenu);
		tap(page, "Book a lane");
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_PlainText);
		View shown = find(page, "Lanes open at nine");
		assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
	}
}
