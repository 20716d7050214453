/*
 * Opens a nested "sm" menu, taps through to a "tbm" entry and checks that it replaces the back
 * stack and shows one ActionBar tab per child. Selecting a page tab moves the ViewPager to the
 * same index. Selecting the "dialNumBtn" tab fires its action, an alert dialog with the number,
 * and leaves the pager where it was. The "blnk" child shows a not-implemented text together with
 * an AUL_BrandingView.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.idle;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static com.pribevel.buildit.plugins.MenuScreens.viewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.widgets.AUL_BrandingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(StandInRunner.class)
public class BI_TabBarMenuTest {

	@Test
	public void opensAsTheNewRootWithATabPerPageAndActionTabsFireTheirAction() throws Exception {
		Activity page = open("{\"st\":\"sm\",\"sm\":[{\"st\":\"sm\",\"t\":\"Menus\",\"sm\":[{\"st\":\"tbm\",\"t\":\"Tab bar\",\"sm\":["
				+ "{\"st\":\"sm\",\"t\":\"Scores\",\"sm\":[{\"st\":\"plnTxtPlgn\",\"t\":\"Round one\"}]},"
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Lanes\",\"plnTxt\":\"Lanes 1 to 8 are oiled at noon\"},"
				+ "{\"st\":\"dialNumBtn\",\"t\":\"Call\",\"dialNumBtn\":\"+61755550100\"},"
				+ "{\"st\":\"blnk\",\"t\":\"Coming soon\"}]}]}]}");
		tap(page, "Menus");
		tap(page, "Tab bar");
		// An empty back stack after two taps means the tab bar became the root instead of being
		// pushed on top of the menus.
		assertEquals(0, AUL_PluginMgr.getInstance().getFragMgr().getBackStackEntryCount());

		ActionBar bar = page.getActionBar();
		assertEquals(4, bar.getTabCount());
		// The first tab's "sm" child is shown at once, with its "Round one" row.
		assertNotNull(find(page, "Round one"));
		ViewPager pager = viewOf(page.getWindow().getDecorView(), ViewPager.class);

		bar.getTabAt(1).select();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(find(pager, "Lanes 1 to 8 are oiled at noon"));

		bar.getTabAt(2).select();
		idle();
		assertEquals("+61755550100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The pager stays on page 1, so selecting an action tab fires the action without moving
		// the pager.
		assertEquals(1, pager.getCurrentItem());

		bar.getTabAt(3).select();
		idle();
		// Tab 3 lands on page 3, so page indexes match tab indexes even though the action child at
		// index 2 is never shown.
		assertEquals(3, pager.getCurrentItem());
		assertNotNull(find(pager, "Plugin not implemented yet (blnk)"));
		assertNotNull(viewOf(pager, AUL_BrandingView.class));
	}
}
