package com.pribevel.buildit;

import static com.pribevel.buildit.plugins.MenuScreens.back;
import static com.pribevel.buildit.plugins.MenuScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.pribevel.buildit.core.AUL_Config;
import com.pribevel.buildit.plugins.AUL_PluginNotImplemented;
import com.pribevel.buildit.plugins.BI_BlankCanvas;
import com.pribevel.buildit.plugins.BI_ButtonGridSubMenu;
import com.pribevel.buildit.plugins.BI_CustomLayoutButtonMenu;
import com.pribevel.buildit.plugins.BI_EventList;
import com.pribevel.buildit.plugins.BI_IconGridSubMenu;
import com.pribevel.buildit.plugins.BI_PlainText;
import com.pribevel.buildit.plugins.BI_SplitScreen;
import com.pribevel.buildit.plugins.BI_TabBarMenu;
import com.pribevel.buildit.plugins.BI_TableViewSubMenu;
import com.pribevel.buildit.plugins.BI_UserLoginView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StartApp;

@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AUL_PluginMgrTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	/** The manager's current plugin is the fragment on top of the fragment manager's back stack. */
	private static void assertInStep(int entries) {
		FragmentManager fragments = AUL_PluginMgr.getInstance().getFragMgr();
		assertEquals(entries, fragments.getBackStackEntryCount());
		assertSame(fragments.findFragmentByTag(fragments.getBackStackEntryAt(entries - 1).getName()),
				AUL_PluginMgr.getInstance().getCurrentPlugin());
	}

	@Test
	public void eachMenusScreenOpensFromTheFirstPageAndBackReturnsToTheMenu() throws Exception {
		Activity page = StartApp.launch();
		tap(page, "Menus");
		assertInStep(1);
		Object[][] screens = {{"Icon grid", BI_IconGridSubMenu.class}, {"Button grid", BI_ButtonGridSubMenu.class},
				{"Custom layout", BI_CustomLayoutButtonMenu.class}, {"Table menu", BI_TableViewSubMenu.class},
				{"Split screen", BI_SplitScreen.class}, {"Canvas", BI_BlankCanvas.class}, {"Events", BI_EventList.class},
				{"Team room", BI_UserLoginView.class}, {"Hologram lanes", AUL_PluginNotImplemented.class}};
		for (Object[] screen : screens) {
			tap(page, (String) screen[0]);
			assertEquals(screen[1], AUL_PluginMgr.getInstance().getCurrentPlugin().getClass());
			assertInStep(2);
			back(page);
			assertInStep(1);
		}
		back(page);
		assertEquals(0, AUL_PluginMgr.getInstance().getFragMgr().getBackStackEntryCount());

		tap(page, "Menus");
		tap(page, "Tab bar");
		assertEquals(0, AUL_PluginMgr.getInstance().getFragMgr().getBackStackEntryCount());
		assertEquals(4, page.getActionBar().getTabCount());
	}

	@Test
	public void backStaysInStepAfterReturningFromAnotherApp() throws Exception {
		AUL_PluginMgr.getInstance().setInitialConfig("[{\"colrTR\":[255,255,255,100]},{\"st\":\"sm\",\"sm\":["
				+ "{\"st\":\"sm\",\"t\":\"Menus\",\"sm\":[{\"st\":\"plnTxtPlgn\",\"t\":\"Scoring\"}]}]}]");
		ActivityController<AUL_ViewHostActivity> host = Robolectric.buildActivity(AUL_ViewHostActivity.class).setup();
		tap(host.get(), "Menus");
		tap(host.get(), "Scoring");
		host.pause().stop().restart().start().resume();
		back(host.get());
		assertInStep(1);
	}

	@Test
	public void pluginIsChosenByTypeWithTheLoginFirstForProtectedScreens() throws Exception {
		AUL_PluginMgr manager = AUL_PluginMgr.getInstance();
		android.content.Context context = RuntimeEnvironment.getApplication();
		assertEquals(BI_PlainText.class, manager.getPlugin(new AUL_Config("{\"st\":\"plnTxtPlgn\"}"), context, true).getClass());
		assertEquals(BI_UserLoginView.class, manager.getPlugin(new AUL_Config("{\"st\":\"plnTxtPlgn\",\"spw\":\"strike\"}"), context, true).getClass());
		assertEquals(BI_PlainText.class, manager.getPlugin(new AUL_Config("{\"st\":\"plnTxtPlgn\",\"spw\":\"strike\"}"), context, false).getClass());
		assertEquals(AUL_PluginNotImplemented.class, manager.getPlugin(new AUL_Config("{\"st\":\"hologram\"}"), context, true).getClass());
		assertEquals(AUL_PluginNotImplemented.class, manager.getPlugin(new AUL_Config("{\"st\":\"blnk\"}"), context, true).getClass());
	}

	@Test
	public void withoutAnActivityTheScreenOpensInANewPageHost() throws Exception {
		AUL_ConfigMgr.getInstance().setApplicationContext(RuntimeEnvironment.getApplication());
		AUL_Config scoring = new AUL_Config("{\"st\":\"plnTxtPlgn\",\"t\":\"Scoring\"}");
		AUL_PluginMgr.getInstance().startStandardIconTransaction(null, scoring, 0, false, "Scoring", true);

		assertEquals(AUL_ViewHostActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertSame(scoring, AUL_PluginMgr.getInstance().getConfig());
	}
}
