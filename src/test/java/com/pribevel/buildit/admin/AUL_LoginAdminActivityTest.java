package com.pribevel.buildit.admin;

import static com.pribevel.buildit.UserSteps.first;
import static com.pribevel.buildit.UserSteps.tap;
import static com.pribevel.buildit.UserSteps.type;
import static com.pribevel.buildit.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StartApp;

@RunWith(StandInRunner.class)
public class AUL_LoginAdminActivityTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	/**
	 * Only the most recent toast counts, so an earlier toast with the same text does not satisfy a
	 * later check; waitFor fails the test when its rounds run out.
	 */
	static void toastSays(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePortalUserOfThisAppLogsInToTheNotificationAdminAndIsRemembered() throws Exception {
		StartApp.launch();
		// The login screen is started directly, after StartApp.launch has loaded the app's
		// settings.
		AUL_LoginAdminActivity login = Robolectric.setupActivity(AUL_LoginAdminActivity.class);
		View screen = login.getWindow().getDecorView();
		type(screen, "Username", "admin@gctenpincup.example");
		type(screen, "Password", "tenpin");
		// Turns the remember switch on; the second half of the test checks what it kept.
		first(screen, Switch.class).setChecked(true);
		tap(screen, "Login");
		// The login answer comes back off the main thread, so the test polls until the screen
		// finishes instead of asserting at once.
		waitFor(login::isFinishing);
		assertEquals(AUL_NotificationAdminActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		String requests = Files.readString(new File(StandInServer.outDir(), "requests.log").toPath());
		assertTrue("the app list comes over https", requests.contains("GET https://portal.example/appUsers.php?q=apps_for_user&user_id=1") && !requests.contains("http://portal.example/"));

		// A new login screen must show the saved username in its first field and the switch still
		// on.
		View next = Robolectric.setupActivity(AUL_LoginAdminActivity.class).getWindow().getDecorView();
		assertEquals("admin@gctenpincup.example", first(next, EditText.class).getText().toString());
		assertTrue(first(next, Switch.class).isChecked());
	}

	@Test
	public void aWrongPasswordAnotherAppOrAnEmptyFieldGetsItsMessageAndCancelCloses() throws Exception {
		AUL_LoginAdminActivity login = Robolectric.setupActivity(AUL_LoginAdminActivity.class);
		View screen = login.getWindow().getDecorView();
		type(screen, "Username", "admin@gctenpincup.example");
		tap(screen, "Login");
		// Only the username is filled in, so the empty-field message comes before any request.
		toastSays("Please fill the username and the password.");

		type(screen, "Password", "spare");
		tap(screen, "Login");
		toastSays("Incorrect username or password");

		// The right password with an app ID the portal does not list for this user must give the
		// no-apps message. This test never calls StartApp.launch.
		AUL_ConfigMgr.getInstance().setAppID("SOMEONE_ELSES_APP");
		type(screen, "Password", "tenpin");
		tap(screen, "Login");
		toastSays("No apps found for your account");

		// Cancel finishes the screen at once, so no wait is needed.
		tap(screen, "Cancel");
		assertTrue(login.isFinishing());
	}
}
