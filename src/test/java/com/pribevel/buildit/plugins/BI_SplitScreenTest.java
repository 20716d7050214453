/*
 * Checks that a "spltSc" config stacks its two "plnTxtPlgn" children in one column. Each text's
 * parent must share one container and have the same height, and the top one's bottom edge must
 * meet the bottom one's top edge.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StandInRunner.class)
public class BI_SplitScreenTest {

	@Test
	public void stacksItsChildrenInEqualShares() {
		Activity page = open("{\"st\":\"spltSc\",\"sm\":[{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Tonight: the semi-finals\"},"
				+ "{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Tomorrow: the final\"}]}");
		// The text's parent is compared, not the text, because the text itself need not fill its
		// share.
		View top = (View) find(page, "Tonight: the semi-finals").getParent();
		View bottom = (View) find(page, "Tomorrow: the final").getParent();
		assertEquals(top.getParent(), bottom.getParent());
		assertEquals(top.getHeight(), bottom.getHeight());
		assertEquals(top.getBottom(), bottom.getTop());
	}
}
