package com.pribevel.buildit.admin;

import static com.pribevel.buildit.UserSteps.find;
import static com.pribevel.buildit.UserSteps.first;
import static com.pribevel.buildit.UserSteps.tap;
import static com.pribevel.buildit.UserSteps.type;
import static com.pribevel.buildit.UserSteps.waitFor;
import static com.pribevel.buildit.admin.AUL_LoginAdminActivityTest.toastSays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.StartApp;

@RunWith(StandInRunner.class)
public class AUL_NotificationAdminActivityTest {

	static final File UPLOADED = new File(StandInServer.outDir(), "gctenpincup.pribevel.com/notifications.plist");

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	/** Later starts in this JVM get the served plist again. */
	@After
	public void dropUploadedPlist() {
		UPLOADED.delete();
	}

	/**
	 * The expiry field is found by its hint "0". The screen is returned so a caller can tap Send
	 * again or look for the spinner.
	 */
	static View send(String message, String hours, String target) {
		View screen = Robolectric.setupActivity(AUL_NotificationAdminActivity.class).getWindow().getDecorView();
		type(screen, "Push Notification", message);
		type(screen, "0", hours);
		tap(screen, target);
		tap(screen, "Send");
		return screen;
	}

	/**
	 * Gives an empty string while nothing has been pushed (the file is absent), so a contains
	 * check fails instead of throwing.
	 */
	static String pushOutbox() {
		try {
			return Files.readString(new File(StandInServer.outDir(), "push-outbox.txt").toPath());
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void pushOnlyGoesToThePushService() throws Exception {
		// Push only needs a push application code to send.
		AUL_ConfigMgr.getInstance().setPushWooshApplicationCode("ABCDE-12345");
		send("Finals start at seven", "24", "Push only");
		toastSays("Push Notification sent with success");
		assertTrue(pushOutbox(), pushOutbox().contains("\"application\":\"ABCDE-12345\""));
		assertTrue(pushOutbox().contains("\"content\":\"Finals start at seven\""));
	}

	@Test
	public void bothPushesAndAddsTheInAppNotificationThatTheNextStartShows() throws Exception {
		StartApp.launch();
		send("Lane 8 reopens at noon", "2", "Both");
		// showedToast looks through every toast shown, so the two success toasts may come in
		// either order.
		waitFor(() -> ShadowToast.showedToast("Push Notification sent with success") && ShadowToast.showedToast("In-App Notification sent with success"));
		assertTrue(pushOutbox().contains("Lane 8 reopens at noon"));
		String requests = Files.readString(new File(StandInServer.outDir(), "requests.log").toPath());
		assertTrue("the notifications file goes both ways over https", requests.contains("GET https://gctenpincup.pribevel.com/app/config/live/notifications.plist")
				&& requests.contains("POST https://gctenpincup.pribevel.com/app/config/live/ul.php") && !requests.contains("http://gctenpincup.pribevel.com/app/config/live/"));
		// The upload must hold the new message and the still-valid welcome, while the expired
		// entry is gone.
		String plist = Files.readString(UPLOADED.toPath());
		assertTrue(plist, plist.contains("Lane 8 reopens at noon") && plist.contains("Welcome to the Tenpin Cup!"));
		assertFalse("the expired one is removed", plist.contains("Lanes 1-4"));
		// The added notification is the array's last entry; its ne date minus its nsd date must be
		// 2 hours, that is 7200 s, matching the "2" typed as the expiry.
		NSDictionary added = (NSDictionary) ((NSArray) PropertyListParser.parse(UPLOADED)).lastObject();
		assertEquals(2 * 3600, (((NSDate) added.get("ne")).getDate().getTime() - ((NSDate) added.get("nsd")).getDate().getTime()) / 1000);

		// Resets the singletons as a new process would, so the next launch reads the uploaded
		// plist and shows the new message.
		reset();
		View next = StartApp.launch().getWindow().getDecorView();
		assertNotNull(find(next, "Lane 8 reopens at noon"));
	}

	@Test
	public void sendPressedAgainWhileSendingSendsOnceAndItsSpinnerGoes() throws Exception {
		AUL_ConfigMgr.getInstance().setPushWooshApplicationCode("ABCDE-12345");
		// Delays createMessage by a second so the second Send tap arrives while the first request
		// is still in flight.
		StandInServer.DELAYS.put("/json/1.3/createMessage", 1000L);
		try {
			View screen = send("Bowl-off at six", "3", "Push only");
			tap(screen, "Send");
			toastSays("Push Notification sent with success");
			// Waits for the spinner to go once the send is done.
			waitFor(() -> first(screen, ProgressBar.class) == null);
		} finally {
			StandInServer.DELAYS.remove("/json/1.3/createMessage");
		}
		// split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// times the message appears: one send gives 2 pieces, which is 1.
		assertEquals(1, pushOutbox().split("Bowl-off at six", -1).length - 1);
	}

	@Test
	public void theExpiryMustBeOneTo168Hours() throws Exception {
		// Empty, 0 and 169 hours are each refused with their own toast and no spinner; 168 and 1
		// are accepted, and the spinner shows while sending.
		assertNull(first(send("Strike!", "", "Push only"), ProgressBar.class));
		assertTrue(ShadowToast.showedToast("All fields are mandatory"));
		assertNull(first(send("Strike!", "0", "Push only"), ProgressBar.class));
		assertTrue(ShadowToast.showedToast("Expiry is mandatory"));
		assertNull(first(send("Strike!", "169", "Push only"), ProgressBar.class));
		assertTrue(ShadowToast.showedToast("Maximum expiry is 168 hours"));
		assertNotNull("sending", first(send("Strike!", "168", "Push only"), ProgressBar.class));
		assertNotNull("sending", first(send("Strike!", "1", "Push only"), ProgressBar.class));
	}
}
