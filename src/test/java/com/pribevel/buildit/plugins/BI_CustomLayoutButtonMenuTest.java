/*
 * Checks the "clbm" menu, which lays out its entries as buttons on a design grid. A design x of
 * 384 lands at half the screen width, and a design width of 300 scales by width/768. One tap
 * follows a URL through a view intent and another opens a plain-text screen. A second test
 * recreates the page and checks that the buttons' outer layout keeps its view id.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class BI_CustomLayoutButtonMenuTest {

	@Test
	public void placesItsButtonsOnTheDesignGridAndOpensOrFollowsThem() throws Exception {
		Activity page = open("{\"st\":\"clbm\",\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Ten frames a game\",\"bx\":384,\"by\":250,\"bw\":300,\"bh\":150},"
				+ "{\"st\":\"opnURLExtAppBtn\",\"opnURLExtAppBtn\":\"http://gctenpincup.pribevel.com/\",\"bx\":0,\"by\":500,\"bw\":300,\"bh\":150}]}");
		// The first Button in the window is one of the entries, so its parent is the
		// RelativeLayout that holds all of them; the test expects the children in the order of
		// "sm".
		RelativeLayout buttons = (RelativeLayout) MenuScreens.viewOf(page.getWindow().getDecorView(), Button.class).getParent();
		Button rules = (Button) buttons.getChildAt(0);
		int width = AUL_ConfigMgr.getInstance().getWidth(page);
		// For a screen 1080 pixels wide, bx 384 is expected to give a left margin of 540.
		assertEquals(width / 2, ((RelativeLayout.LayoutParams) rules.getLayoutParams()).leftMargin);
		// Integer division truncates, so a design width of 300 on a 1080-pixel screen is expected
		// to give 421 pixels, not 421.875.
		assertEquals(width * 300 / 768, rules.getLayoutParams().width);

		// The second entry is the URL button, so tapping it should start an activity rather than
		// open a screen.
		tap(buttons.getChildAt(1));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://gctenpincup.pribevel.com/", intent.getDataString());

		// The plain-text button opens its screen in the same page, so its text becomes findable
		// there.
		tap(rules);
		assertNotNull(find(page, "Ten frames a game"));
	}

	@Test
	public void keepsItsLayoutIdWhenThePageIsRecreated() throws Exception {
		Activity page = open("{\"st\":\"clbm\",\"sm\":[{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Ten frames a game\",\"bx\":0,\"by\":0,\"bw\":300,\"bh\":150}]}");
		// Comparing the id before and after recreation checks that the layout gets the same id
		// again rather than a new one.
		int id = layout(page).getId();
		assertEquals(id, layout(MenuScreens.recreate(page)).getId());
	}

	/**
	 * Goes two levels up from the first button: first to the RelativeLayout that holds the
	 * buttons, then to the view that holds that layout.
	 */
	private static View layout(Activity page) {
		return (View) MenuScreens.viewOf(page.getWindow().getDecorView(), Button.class).getParent().getParent();
	}
}
