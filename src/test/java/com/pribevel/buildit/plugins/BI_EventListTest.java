/*
 * Checks the "evntLst" screen, which lists its "evntSc" entries with each event's date and
 * details. Tapping a row makes a BI_EventScreen the current plugin. That screen shows the cover
 * image, date, location, title and details. A second test builds row 1 by reusing the view made
 * for row 0. It checks that a row first filled for an event without a cover still shows the next
 * event's cover.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static com.pribevel.buildit.plugins.MenuScreens.viewOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(StandInRunner.class)
public class BI_EventListTest {

	@Test
	public void listsTheEventsAndARowOpensItsEventScreen() throws Exception {
		// The cover named in "evntImg" is saved before the page opens, so the second event has an
		// image to load; the first event names none.
		MenuScreens.saveImage("event_final.png");
		Activity page = open("{\"st\":\"evntLst\",\"sm\":["
				+ "{\"st\":\"evntSc\",\"t\":\"Opening night\",\"evntDte\":\"6 March 2026\",\"evntDets\":\"Sixteen teams\"},"
				+ "{\"st\":\"evntSc\",\"t\":\"Grand final\",\"evntImg\":\"event_final.png\",\"evntDte\":\"14 March 2026\","
				+ "\"evntLctn\":\"Lane 4\",\"evntDets\":\"The two best teams\"}]}");
		assertNotNull(find(page, "6 March 2026"));
		assertNotNull(find(page, "Sixteen teams"));

		// The row is found by its title and tapped, which should replace the current plugin with
		// the event's own screen.
		tap(page, "Grand final");
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_EventScreen);
		View event = AUL_PluginMgr.getInstance().getCurrentPlugin().getView();
		// A non-null drawable shows that the cover file was actually loaded into the event
		// screen's image view.
		assertNotNull(viewOf(event, ImageView.class).getDrawable());
		// The title is passed as the assertion message, so a failure names the missing field.
		for (String shown : new String[] {"14 March 2026", "Lane 4", "Grand final", "The two best teams"}) {
			assertNotNull(shown, find(event, shown));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes no image for an event without a cover
	public void aRowReusedFromAnEventWithoutCoverShowsTheNextCover() throws Exception {
		MenuScreens.saveImage("event_final.png");
		Activity page = open("{\"st\":\"evntLst\",\"sm\":["
				+ "{\"st\":\"evntSc\",\"t\":\"Opening night\",\"evntDte\":\"6 March 2026\"},"
				+ "{\"st\":\"evntSc\",\"t\":\"Grand final\",\"evntImg\":\"event_final.png\",\"evntDte\":\"14 March 2026\"}]}");
		ListView list = viewOf(page.getWindow().getDecorView(), ListView.class);
		// Row 0 is built from scratch and then passed as the convertView for position 1, as a
		// ListView does when recycling. Whatever the adapter did to the cover view for the
		// coverless event must therefore be undone for the event with a cover.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		ImageView cover = viewOf(row, ImageView.class);
		assertNotNull("the cover is in the reused row", cover);
		// Besides existing, the cover must be visible and hold a drawable in the reused row.
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertNotNull(cover.getDrawable());
	}
}
