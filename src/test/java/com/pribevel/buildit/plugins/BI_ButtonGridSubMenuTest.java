/*
 * Opens a two-by-two button grid with a plain text item and a pop-up message item: the pop-up
 * shows as a Button and opens a dialog with its message, and tapping the text item opens its
 * screen as the current plugin.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(StandInRunner.class)
public class BI_ButtonGridSubMenuTest {

	@Test
	public void showsItsButtonsOpensTheTappedScreenAndPopsUpAMessage() throws Exception {
		Activity page = open("{\"st\":\"bgsm\",\"gvNR\":2,\"gvNC\":2,\"icoGradTyp\":3,\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Lane fees\",\"plnTxt\":\"A game costs $8\"},"
				+ "{\"st\":\"popUpMsgPlgn\",\"t\":\"Tip of the day\",\"popUpMsg\":\"Keep your wrist firm.\"}]}");
		assertTrue(find(page, "Tip of the day") instanceof Button);

		tap(page, "Tip of the day");
		// The pop-up's message is looked for in the latest dialog's window, not on the page.
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Keep your wrist firm."));

		tap(page, "Lane fees");
		assertNotNull(find(page, "A game costs $8"));
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_PlainText);
	}
}
