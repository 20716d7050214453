/*
 * Checks the "igsm" icon grid. The grid shows titled icons in "gvNR" rows and "gvNC" columns, over
 * a background image and under an "scHdr" header screen. Tapping a plain-text icon makes
 * BI_PlainText the current plugin. Tapping a "dialNumBtn" icon opens no screen and shows a dialog
 * whose message is the number. A third test compares the ids of every view around an icon's title
 * before and after the page is recreated.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.widgets.AUL_Background;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(StandInRunner.class)
public class BI_IconGridSubMenuTest {

	@Test
	public void showsTitledIconsOnItsBackgroundUnderItsHeaderAndOpensTheTappedScreen() throws Exception {
		// The background named in "SCbgImg" is saved before the page opens, so the AUL_Background
		// view has a drawable to show.
		MenuScreens.saveImage("lanes.png");
		Activity page = open("{\"st\":\"igsm\",\"icoSz\":\"icoSzL\",\"SCbgImg\":\"lanes.png\",\"gvNR\":2,\"gvNC\":2,"
				+ "\"scHdr\":{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Pick a lane\"},\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Opening hours\",\"SBImg\":\"info.png\",\"plnTxt\":\"Open 9 am to 11 pm\"},"
				+ "{\"st\":\"dialNumBtn\",\"t\":\"Call the desk\",\"dialNumBtn\":\"+61755550100\"}]}");
		assertNotNull(find(page, "Pick a lane"));
		assertNotNull(find(page, "Call the desk"));
		// A null drawable here would mean the background image was not loaded.
		assertNotNull(viewOf(page.getWindow().getDecorView(), AUL_Background.class).getDrawable());

		tap(page, "Opening hours");
		assertNotNull(find(page, "Open 9 am to 11 pm"));
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_PlainText);
	}

	@Test
	public void dialIconAsksToCallInsteadOfOpeningAScreen() throws Exception {
		Activity page = open("{\"st\":\"igsm\",\"icoSz\":\"icoSzM\",\"gvNR\":1,\"gvNC\":1,\"sm\":["
				+ "{\"st\":\"dialNumBtn\",\"t\":\"Call the desk\",\"dialNumBtn\":\"+61755550100\"}]}");
		tap(page, "Call the desk");
		// No plugin becomes current, so tapping the dial icon has opened no screen.
		assertNull(AUL_PluginMgr.getInstance().getCurrentPlugin());
		// The dialog message is expected to be the number exactly as given in "dialNumBtn".
		assertEquals("+61755550100", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void keepsItsLayoutAndRowIdsWhenThePageIsRecreated() throws Exception {
		Activity page = open("{\"st\":\"igsm\",\"icoSz\":\"icoSzM\",\"gvNR\":2,\"gvNC\":1,\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Opening hours\"},{\"st\":\"plnTxtPlgn\",\"t\":\"Lane fees\"}]}");
		// Collects the ids from the title's own view up through every ancestor view, so a change
		// of id at any level makes the two lists differ.
		List<Integer> ids = idsAround(page, "Lane fees");
		assertEquals(ids, idsAround(MenuScreens.recreate(page), "Lane fees"));
	}

	/** The ids of the views that hold the shown text, from its own up to the window's. */
	private static List<Integer> idsAround(Activity page, String text) {
		List<Integer> ids = new ArrayList<Integer>();
		// The loop stops at the first parent that is not a View, which is the window's root, so
		// the list runs from the innermost view to the outermost.
		for (Object view = find(page, text); view instanceof View; view = ((View) view).getParent()) {
			ids.add(((View) view).getId());
		}
		return ids;
	}
}
