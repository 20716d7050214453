/*
 * Checks the "sm" list screen with three kinds of row. The "shrMnuBtn" and map-address rows start
 * an activity directly from the list, and each started Intent is read back from the application's
 * shadow. The "plnTxtPlgn" row opens its screen, making BI_PlainText the current plugin.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class BI_TableViewSubMenuTest {

	@Test
	public void listsItsRowsOpensTheTappedScreenAndFiresActionRows() throws Exception {
		Activity page = open("{\"st\":\"sm\",\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Scoring\",\"plnTxt\":\"A strike scores ten\"},"
				+ "{\"st\":\"shrMnuBtn\",\"t\":\"Tell a friend\"},"
				+ "{\"st\":\"openAddrInGoogleMapsAction\",\"t\":\"Find the alley\",\"mapDestStreetAddress\":\"1 Strike St\"}]}");
		Application app = RuntimeEnvironment.getApplication();

		tap(page, "Tell a friend");
		// Sharing goes through a chooser rather than straight to one app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

		tap(page, "Find the alley");
		// The street address goes URL-encoded into the q parameter of a geo URI, with spaces as
		// %20 and 0,0 as the coordinates.
		assertEquals("geo:0,0?q=1%20Strike%20St", shadowOf(app).getNextStartedActivity().getDataString());

		tap(page, "Scoring");
		// The plain text row is tapped last, so the two action rows are checked while the list is
		// still the page shown.
		assertNotNull(find(page, "A strike scores ten"));
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_PlainText);
	}
}
