package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.MenuScreens.find;
import static com.pribevel.buildit.plugins.MenuScreens.open;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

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
	public void asAScreenOfItsOwnItsButtonOpensItsScreen() throws Exception {
		Activity page = open("{\"st\":\"sm\",\"sm\":[{\"st\":\"sbsm\",\"t\":\"Lanes\",\"sm\":["
				+ "{\"st\":\"plnTxtPlgn\",\"t\":\"Book a lane\",\"plnTxt\":\"Lanes open at nine\"}]}]}");
		tap(page, "Lanes");
		tap(page, "Book a lane");
		assertTrue(AUL_PluginMgr.getInstance().getCurrentPlugin() instanceof BI_PlainText);
		View shown = find(page, "Lanes open at nine");
		assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
	}
}
