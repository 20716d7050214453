/*
 * Opens an "sm" menu whose row carries an "spw" value and checks that tapping the row shows
 * BI_UserLoginView instead of the row's screen. Typing another password and tapping Login gives
 * the "Wrong password" toast and leaves the text unshown. Typing the "spw" value opens the
 * BI_PlainText screen.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static com.pribevel.buildit.plugins.MenuScreens.viewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(StandInRunner.class)
public class BI_UserLoginViewTest {

	@Test
	public void protectedScreenOpensOnlyWithItsPassword() throws Exception {
		Activity page = open("{\"st\":\"sm\",\"sm\":[{\"st\":\"plnTxtPlgn\",\"t\":\"Team room\",\"spw\":\"strike\","
				+ "\"plnTxt\":\"Team sheets are due on Friday\"}]}");
		tap(page, "Team room");
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_UserLoginView);
		// The login screen's EditText is the field both attempts type into.
		EditText password = viewOf(page.getWindow().getDecorView(), EditText.class);

		password.setText("spare");
		tap(page, "Login");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		// find gives null here, so the protected text is not on the page after the wrong password.
		assertNull(find(page, "Team sheets are due on Friday"));

		password.setText("strike");
		tap(page, "Login");
		assertNotNull(find(page, "Team sheets are due on Friday"));
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_PlainText);
	}
}
