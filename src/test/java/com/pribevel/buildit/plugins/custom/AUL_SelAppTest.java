package com.pribevel.buildit.plugins.custom;

import static com.pribevel.buildit.UserSteps.find;
import static com.pribevel.buildit.UserSteps.tap;
import static com.pribevel.buildit.UserSteps.type;
import static com.pribevel.buildit.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.core.AUP_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StartApp;

@RunWith(StandInRunner.class)
public class AUL_SelAppTest {

	@Before
	public void reset() {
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
}
