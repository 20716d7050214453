/*
 * Tests the app picker from both ends. One test logs in through the picker from the first page,
 * waits for the app list, taps an app and checks the previewer activity's extras and the config
 * manager's previewer flag before waiting for that app's first page. The other builds the picker
 * directly, feeds it a login result of three entries and renders all three into one reused row.
 */
package com.pribevel.buildit.plugins.custom;

import static com.pribevel.buildit.UserSteps.find;
import static com.pribevel.buildit.UserSteps.open;
import static com.pribevel.buildit.UserSteps.tap;
import static com.pribevel.buildit.UserSteps.type;
import static com.pribevel.buildit.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.core.AUP_Activity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StartApp;

@RunWith(StandInRunner.class)
public class AUL_SelAppTest {

	@Before
	public void reset() {
		// Resets both singletons so earlier tests' config does not carry over.
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	@Test
	public void thePickedAppStartsInThePreviewerOnItsFirstPage() throws Exception {
		View screen = StartApp.launch().getWindow().getDecorView();
		tap(screen, "App picker");
		tap(screen, "Preview an app");
		type(screen, "Username", "admin@gctenpincup.example");
		type(screen, "Password", "tenpin");
		tap(screen, "Login");
		waitFor(() -> find(screen, "Tenpin League") != null);
		assertNotNull(find(screen, "GC Tenpin Cup"));
		tap(screen, "Tenpin League");

		Activity previewer = StartApp.next(5);
		Intent intent = previewer.getIntent();
		assertEquals(AUP_Activity.class, previewer.getClass());
		assertEquals("com.pribevel.tenpinleague", intent.getStringExtra("packageName"));
		assertEquals("tenpinleague-secret-7f3a", intent.getStringExtra("secretKey"));
		assertTrue(intent.hasExtra("debugMode"));
		assertTrue(AUL_ConfigMgr.getInstance().isLoadedInAUP());

		Activity page = StartApp.next(60);
		assertNotNull(find(page.getWindow().getDecorView(), "Tenpin League"));
	}

	@Test
	public void aRowReusedForAnEntryWithoutSomeFieldsKeepsNoneOfThePreviousApp() throws Exception {
		AUL_SelApp picker = new AUL_SelApp();
		ViewGroup content = (ViewGroup) picker.createView(open("{\"st\":\"selApp\"}"));
		// Three entries: one complete, one with a name and no domain or key, one with only an id.
		picker.finishSuccessfulLogin(new JSONArray("[{\"appName\":\"Tenpin League\",\"appId\":\"2\",\"domainName\":\"tenpinleague.pribevel.com\",\"secretKey\":\"tenpinleague-secret-7f3a\"},"
				+ "{\"appName\":\"Junior League\",\"appId\":\"3\"},{\"appId\":\"4\"}]"));
		ListView list = (ListView) content.getChildAt(0);
		ListAdapter adapter = list.getAdapter();
		View row = adapter.getView(0, null, list);
		assertTrue(row.hasOnClickListeners());

		// Passing the row back returns the same view, so entry 1 must replace entry 0's text and
		// drop its click listener, since entry 1 has no domain or key; entry 2 has no name, so the
		// previous name must not remain.
		assertEquals(row, adapter.getView(1, row, list));
		assertNotNull(find(row, "Junior League"));
		assertFalse("no domain and key: the row launches nothing", row.hasOnClickListeners());
		adapter.getView(2, row, list);
		assertNull("no name: the row shows none", find(row, "Junior League"));
	}
}
