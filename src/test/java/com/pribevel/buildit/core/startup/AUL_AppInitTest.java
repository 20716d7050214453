package com.pribevel.buildit.core.startup;

import static com.pribevel.buildit.AUL_ViewHostActivityTest.texts;
import static com.pribevel.buildit.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.utils.AUL_AlertDialogBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;
import standin.StartApp;

@RunWith(StandInRunner.class)
public class AUL_AppInitTest {

	/**
	 * Served data for this app; config.json here is compared with the config the app saved.
	 */
	private static final String APP = "stubs/data/apps/gctenpincup.pribevel.com/";

	@Before
	public void newProcess() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		// The no-connection alert flag is static, so it is cleared to let each test show the alert
		// again.
		AUL_AlertDialogBuilder.setNoConnectionAlertDialogShowed(false);
	}

	@After
	public void normalServer() {
		StandInServer.DELAYS.clear();
		System.clearProperty("standin.data");
	}

	private static List<String> requests() throws Exception {
		return Files.readAllLines(new File(StandInServer.outDir(), "requests.log").toPath());
	}

	/**
	 * The lines logged after the first before lines; for example, before = 10 with 14 lines logged
	 * gives the last 4.
	 */
	private static List<String> requestsSince(int before) throws Exception {
		List<String> all = requests();
		return all.subList(before, all.size());
	}

	/**
	 * Only going offline is handled: true leaves the connectivity manager as it is. Both mobile
	 * and wifi info are cleared.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		}
	}

	private static Activity restart() throws Exception {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		return StartApp.launch();
	}

	/**
	 * Walks the tree depth first and skips indeterminate spinners, so the bar found is one with a
	 * maximum. Unlike UserSteps.first, hidden views are searched too.
	 */
	private static ProgressBar progressBar(View view) {
		if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			return (ProgressBar) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ProgressBar bar = progressBar(((ViewGroup) view).getChildAt(i));
			if (bar != null) {
				return bar;
			}
		}
		return null;
	}

	@Test
	public void firstStartDownloadsTheFilesAndOpensTheFirstPage() throws Exception {
		int before = requests().size();
		Activity splash = StartApp.splash();
		FragmentActivity page = (FragmentActivity) StartApp.next(60);

		assertTrue(page instanceof AUL_ViewHostActivity);
		for (String name : new String[] {"header.png", "poster.png", "info.png", "poster_icon.png", "lanes.png"}) {
			assertTrue(name, new File(page.getFilesDir(), name).isFile());
		}
		// Counts distinct content and stock GETs made during this start; the splash bar's maximum
		// must equal it, so each downloaded file counts once.
		long fetched = requestsSince(before).stream().filter(request -> request.matches("GET https://gctenpincup.pribevel.com/app/(content|stock)/.*")).distinct().count();
		assertEquals(fetched, progressBar(splash.getWindow().getDecorView()).getMax());
		assertNotNull(page.getSupportFragmentManager().findFragmentByTag("activityHeader"));
		assertNotNull(page.getSupportFragmentManager().findFragmentByTag("activityFooter"));
		// The saved config must be the served config.json exactly.
		assertEquals(new String(Files.readAllBytes(new File(APP + "config.json").toPath())),
				page.getSharedPreferences("AppSettings", 0).getString("com.pribevel.gctenpincup_config", null));
		// The splash finishes once it hands over to the page.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void secondStartWithTheSameConfigDownloadsNothing() throws Exception {
		// Names of the files the first start saved; the second start may make other requests, but
		// it must not GET any content or stock file it already has.
		List<String> saved = Arrays.asList(StartApp.launch().getFilesDir().list());
		int before = requests().size();

		assertTrue(restart() instanceof AUL_ViewHostActivity);
		// Gives any background downloads time to reach the log before it is read.
		Thread.sleep(3000);
		for (String request : requestsSince(before)) {
			String name = request.substring(request.lastIndexOf('/') + 1);
			assertFalse(request, request.startsWith("GET") && request.matches(".*/app/(content|stock)/.*") && saved.contains(name));
		}
	}

	@Test
	public void offlineStartUsesTheSavedConfig() throws Exception {
		StartApp.launch();
		int before = requests().size();
		setOnline(false);

		assertTrue(restart() instanceof AUL_ViewHostActivity);
		// Offline, the restart must make no appinfo.php or config.json request and still open the
		// page from the saved config.
		assertFalse(requestsSince(before).toString().matches(".*(appinfo.php|config.json).*"));
	}

	@Test
	public void offlineFirstStartShowsTheNoConnectionAlert() throws Exception {
		setOnline(false);
		StartApp.splash();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("No network connection", shadowOf(alert).getTitle());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A copy of the served data that a test can change; the stand-in serves it until the test ends. */
	private static Path servedCopy() throws Exception {
		// Files.walk visits a directory before its contents, and Files.copy of a directory makes
		// an empty one, so each folder exists before its files are copied in. The exists check
		// skips the walk's root, which maps onto the new temp directory itself.
		Path data = Files.createTempDirectory("standin-data");
		try (Stream<Path> all = Files.walk(new File("stubs/data").toPath())) {
			for (Path each : (Iterable<Path>) all::iterator) {
				Path copy = data.resolve(new File("stubs/data").toPath().relativize(each).toString());
				if (!Files.exists(copy)) {
					Files.copy(each, copy);
				}
			}
		}
		System.setProperty("standin.data", data.toString());
		return data;
	}

	@Test
	public void unknownAppInfoAnswerUsesTheSavedAppInfo() throws Exception {
		StartApp.launch();
		// Replacing secret_key in the served copy changes the appinfo answer for this app; the
		// restart must still reach the page.
		Files.write(servedCopy().resolve("apps/gctenpincup.pribevel.com/secret_key"), "another-key".getBytes());
		int before = requests().size();

		assertTrue(restart() instanceof AUL_ViewHostActivity);
		// The restart's first request is appinfo.php, and config.json is still fetched after it.
		assertTrue(requests().get(before).contains("appinfo.php"));
		assertTrue(requestsSince(before).toString().contains("/app/config.json"));
	}

	@Test
	public void newestValidNotificationShowsOnceAndExpiredOnesAreRemoved() throws Exception {
		Activity page = StartApp.launch();

		// The first start shows the welcome notification.
		assertTrue(texts(page.getWindow().getDecorView()).contains("Welcome to the Tenpin Cup!"));
		// The app uploads the plist back with one entry left, and a new page does not show the
		// welcome again.
		NSArray uploaded = (NSArray) PropertyListParser.parse(new File(StandInServer.outDir(), "gctenpincup.pribevel.com/notifications.plist"));
		assertEquals(1, uploaded.count());
		Activity next = Robolectric.setupActivity(AUL_ViewHostActivity.class);
		assertFalse(texts(next.getWindow().getDecorView()).contains("Welcome to the Tenpin Cup!"));
	}

	@Test
	public void lateConfigReplyAfterTheTimeoutDoesNotLaunchAgain() throws Exception {
		StartApp.launch();
		// config.json answers only after 6 s; the restart still reaches the page, and
		// StartApp.next with 8 gets no second activity when the late reply arrives.
		StandInServer.DELAYS.put("/app/config.json", 6000L);

		assertTrue(restart() instanceof AUL_ViewHostActivity);
		assertNull(StartApp.next(8));
	}

	@Test
	public void slowAppInfoLeavesTheConfigRequestItsOwnWait() throws Exception {
		// The two delays add up to 12 s; the page must still open within the limit given to
		// StartApp.next.
		StandInServer.DELAYS.put("/public_api/appinfo.php", 7000L);
		StandInServer.DELAYS.put("/app/config.json", 5000L);
		StartApp.splash();

		assertTrue(StartApp.next(30) instanceof AUL_ViewHostActivity);
	}

	@Test
	public void configWithoutAScreenTreeShowsTheNoServerResponseAlert() throws Exception {
		// A config holding only the settings entry and no screen entry opens no page, and the
		// start ends in the no-server-response alert.
		Files.write(servedCopy().resolve("apps/gctenpincup.pribevel.com/config.json"), "[{\"colrTR\":[255,255,255,100]}]".getBytes());
		StartApp.splash();

		assertNull(StartApp.next(5));
		assertEquals("No server response", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
