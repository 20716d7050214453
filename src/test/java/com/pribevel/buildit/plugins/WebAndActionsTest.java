/*
 * Drives each entry of one served menu group through the page host under Robolectric, tapping rows
 * and buttons as a user does and checking where each tap leads: the URL the page's WebView last
 * loaded, the next Intent the application started, or a dialog. Each test resets the shared config
 * and plugin managers, then openGroup hands the plugin manager a two-element config (the settings,
 * then the one group) before setupActivity builds the host. Every tapping helper ends by idling
 * the main looper, so work posted by a click has run before the assertions. started() removes each
 * Intent it returns, so successive calls read successive starts.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.utils.AUL_Log;
import com.pribevel.buildit.widgets.AUL_WebClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StartApp;

/**
 * The served "Web & actions" group: each entry tapped in its table menu as a user does.
 */
@RunWith(StandInRunner.class)
public class WebAndActionsTest {

	/**
	 * Matched against each group's "t" field in the served config, and also the text tapped on the
	 * first page.
	 */
	private static final String GROUP = "Web & actions";
	/**
	 * The Intent the share targets are registered against in installApp; the share tests install
	 * apps resolving it so the chooser gets one initial intent per app.
	 */
	private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");

	private Application app;
	private AUL_ViewHostActivity page;

	@Before
	public void reset() {
		// Both managers are singletons, so without this reset config loaded by an earlier test
		// would carry into the next one.
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		// Debug mode changes the photo mail's recipient, so it is off by default and only the
		// debug test turns it on.
		AUL_Log.setDebug(false);
		app = RuntimeEnvironment.getApplication();
	}

	/** Shows the served group's table menu with the served settings, as the first page shows it after a tap. */
	private void openGroup(boolean sharePresets) throws Exception {
		// The served array holds the app-wide settings at index 0 and, at index 1, the menu whose
		// "sm" array lists the groups.
		JSONArray served = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/apps/gctenpincup.pribevel.com/config.json")), "UTF-8"));
		JSONObject settings = served.getJSONObject(0);
		// Without "shrMnuPrest" the share item falls back to its default text, as
		// shareWithoutPresetsUsesTheDefaultText checks.
		if (!sharePresets) {
			settings.remove("shrMnuPrest");
		}
		JSONArray groups = served.getJSONObject(1).getJSONArray("sm");
		// Only the group whose title equals GROUP is passed on; if none matches, no initial config
		// is set at all.
		for (int i = 0; i < groups.length(); i++) {
			if (GROUP.equals(groups.getJSONObject(i).getString("t"))) {
				// The string is a JSON array of the settings object followed by the group object.
				AUL_PluginMgr.getInstance().setInitialConfig("[" + settings + "," + groups.getJSONObject(i) + "]");
			}
		}
		// setupActivity takes the host through create, start and resume, so the group's menu is on
		// screen when it returns.
		page = Robolectric.setupActivity(AUL_ViewHostActivity.class);
	}

	/**
	 * Clicks a dialog button, then runs what the click posted to the main looper.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapItem(String title) throws InterruptedException {
		Thread.sleep(300); // a menu takes no second tap within 250 ms of the last (AUL_Plugin.launchIntent)
		// Takes the first ListView in layout order; each row is built fresh from the adapter only
		// to read its title.
		ListView list = find(page.getWindow().getDecorView(), ListView.class, null);
		// Every row with the title is clicked, not just the first; the click passes a null view
		// and the row index as both position and id.
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the first view of the type showing exactly the text; if none is on screen the lookup
	 * returns null and the click throws.
	 */
	private void tap(Class<? extends TextView> type, String text) {
		find(page.getWindow().getDecorView(), type, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first with a parent before its children and children in order, so it returns the first
	 * match in layout order. With text null any view of the type matches; with text set the view
	 * is cast to TextView, so the type must be a TextView kind.
	 */
	static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String loadedUrl() {
		// The last URL handed to the page's first WebView, read through its shadow.
		return shadowOf(find(page.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
	}

	private Intent started() {
		// Removes and returns the oldest Intent the application started, or null when none is
		// left.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent chosen(Intent chooser) {
		// Fails unless the Intent is a chooser, then unwraps the Intent it offers.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static void installApp(String packageName, Intent takes) {
		// Registers a made-up activity in the shadow package manager that resolves the given
		// Intent, labelled with its package name.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		info.nonLocalizedLabel = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(takes, info);
	}

	@Test
	public void groupOpensFromTheFirstPage() throws Exception {
		Activity first = StartApp.launch();
		((View) find(first.getWindow().getDecorView(), TextView.class, GROUP).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = find(first.getWindow().getDecorView(), ListView.class, null);
		List<String> titles = new ArrayList<String>();
		// Rows are read in adapter order, so the expected list also fixes the menu's order of all
		// sixteen entries.
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		assertEquals("[Tournament site, Final highlights, Club page, Twitter, Facebook page, Map, Call the front desk, "
				+ "Call the lanes, Skype us, Email us, Share, Directions, Find us, Open the lanes in Maps, Notice, Send us a photo]",
				titles.toString());
	}

	@Test
	public void webPageLoadsItsUrlThroughTheWebClient() throws Exception {
		openGroup(true);
		tapItem("Tournament site");
		assertEquals("http://gctenpincup.pribevel.com/", loadedUrl());
		// The client type matters because AUL_WebClientTest covers that client's link handling.
		assertTrue(shadowOf(find(page.getWindow().getDecorView(), WebView.class, null)).getWebViewClient() instanceof AUL_WebClient);
	}

	@Test
	public void youTubeEmbedPageOpensTheYouTubeApp() throws Exception {
		openGroup(true);
		tapItem("Final highlights");
		Intent video = started();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The embed entry starts a view Intent with the video scheme instead of loading a page.
		assertEquals("vnd.youtube:gcFinal2026", video.getDataString());
	}

	@Test
	public void customWebPageViewLoadsItsUrl() throws Exception {
		openGroup(true);
		tapItem("Club page");
		assertEquals("http://gctenpincup.pribevel.com/club", loadedUrl());
	}

	@Test
	public void twitterFacebookAndMapsPagesShowTheConfiguredAccountOrPlace() throws Exception {
		openGroup(true);
		tapItem("Twitter");
		assertEquals("http://twitter.com/GCTenpinCup", loadedUrl());
		// Going back returns to the group's menu before the next entry is tapped.
		page.onBackPressed();
		tapItem("Facebook page");
		assertEquals("https://www.facebook.com/GCTenpinCup", loadedUrl());
		page.onBackPressed();
		tapItem("Map");
		assertEquals("http://maps.google.com/maps?q=Gold%20Coast%20Tenpin%20Southport", loadedUrl());
	}

	@Test
	public void dialScreenButtonConfirmsThenCalls() throws Exception {
		openGroup(true);
		tapItem("Call the front desk");
		// The entry opens a screen whose button carries the same title; that button, not the row,
		// shows the confirm dialog.
		tap(Button.class, "Call the front desk");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("0755550100", shadowOf(confirm).getMessage().toString());
		// Only the positive button starts the ACTION_CALL; its data is the dialog's number with
		// the tel scheme.
		press(confirm, AlertDialog.BUTTON_POSITIVE);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755550100", call.getDataString());
	}

	@Test
	public void dialButtonCallsOnlyWhenConfirmed() throws Exception {
		openGroup(true);
		tapItem("Call the lanes");
		// Declining starts nothing, so started() is null; the second tap then confirms and the
		// call goes out.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertNull(started());
		tapItem("Call the lanes");
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:0755550199", started().getDataString());
	}

	@Test
	public void skypeItemOpensSkype() throws Exception {
		openGroup(true);
		tapItem("Skype us");
		Intent skype = started();
		assertEquals(Intent.ACTION_VIEW, skype.getAction());
		assertEquals("skype:gctenpincup", skype.getDataString());
	}

	@Test
	public void emailItemOffersMailAppsForTheAddress() throws Exception {
		openGroup(true);
		tapItem("Email us");
		Intent mail = chosen(started());
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:info@gctenpincup.pribevel.com", mail.getDataString());
	}

	@Test
	public void shareItemSharesThePresetTexts() throws Exception {
		// With two apps installed the chooser carries two initial intents, one per app, each with
		// its own preset text, while the chooser's own Intent keeps the general text and subject.
		installApp("com.twitter.android", share);
		installApp("com.facebook.katana", share);
		openGroup(true);
		tapItem("Share");
		Intent chooser = started();
		Intent mail = chosen(chooser);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Come bowling at the GC Tenpin Cup!", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("GC Tenpin Cup for Android.", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Object[] apps = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(2, apps.length);
		assertEquals("Bowling at the #GCTenpinCup", ((Intent) apps[0]).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("The GC Tenpin Cup is on.", ((Intent) apps[1]).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareWithoutPresetsUsesTheDefaultText() throws Exception {
		// Without presets both the chooser's Intent and the one app's Intent take the same default
		// text.
		installApp("com.twitter.android", share);
		openGroup(false);
		tapItem("Share");
		Intent chooser = started();
		assertEquals("I am using GC Tenpin Cup for Android!", chosen(chooser).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("I am using GC Tenpin Cup for Android!",
				((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void urlItemOpensTheRewrittenUrlOutside() throws Exception {
		openGroup(true);
		tapItem("Directions");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://maps.google.com/maps?daddr=Southport", view.getDataString());
	}

	@Test
	public void urlRewrites() throws Exception {
		openGroup(true);
		// Calls the static handler directly: one maps host is swapped for another keeping the
		// query, an upper-case SMS scheme comes out lower-case, and any other URL passes through
		// unchanged.
		BI_OpenURLInExtAppButton.onURLClick("http://maps.apple.com/?q=Southport", page);
		assertEquals("http://maps.google.com/maps?q=Southport", started().getDataString());
		BI_OpenURLInExtAppButton.onURLClick("SMS:0400000000", page);
		assertEquals("sms:0400000000", started().getDataString());
		BI_OpenURLInExtAppButton.onURLClick("http://gctenpincup.pribevel.com/draw.pdf", page);
		assertEquals("http://gctenpincup.pribevel.com/draw.pdf", started().getDataString());
	}

	@Test
	public void mapsActionOpensTheAddressInAMapsApp() throws Exception {
		openGroup(true);
		tapItem("Find us");
		Intent map = started();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:0,0?q=12%20Lanes%20Road%20Southport", map.getDataString());
	}

	@Test
	public void mapsActionKeepsAnAddressWithReservedCharactersWhole() throws Exception {
		openGroup(true);
		// The "&", "," and "#" would split the query or start a fragment if left unencoded.
		String address = "Unit 2 & 3, 12 Lanes Road #4 Southport";
		BI_OpenAddressInMapsAction.launchMapIntent(page, address);
		// a maps app reads what follows "geo:0,0" as a query
		String query = started().getData().getEncodedSchemeSpecificPart().substring("0,0".length());
		assertEquals(address, Uri.parse(query).getQueryParameter("q"));
	}

	@Test
	public void mapsActionFallsBackToTheMapsWebUrl() throws Exception {
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=12%20Lanes%20Road%20Southport"));
		installApp("com.android.browser", web);
		// With activity checking on, only the registered browser Intent resolves, so the started
		// Intent must be that web URL and not the geo one.
		shadowOf(app).checkActivities(true);
		openGroup(true);
		tapItem("Find us");
		assertEquals(web.getDataString(), started().getDataString());
	}

	@Test
	public void mapsButtonScreenOpensTheAddress() throws Exception {
		openGroup(true);
		tapItem("Open the lanes in Maps");
		tap(Button.class, "Open the lanes in Maps");
		assertEquals("geo:0,0?q=12%20Lanes%20Road%20Southport", started().getDataString());
	}

	@Test
	public void popUpShowsTheMessageAndItsButtonClosesIt() throws Exception {
		openGroup(true);
		tapItem("Notice");
		AlertDialog popUp = (AlertDialog) ShadowDialog.getLatestDialog();
		View content = popUp.getWindow().getDecorView();
		assertTrue(popUp.isShowing());
		assertNotNull(find(content, TextView.class, "Lanes close at ten tonight."));
		// The popup's own button dismisses it.
		find(content, TextView.class, "Got it").performClick();
		assertFalse(popUp.isShowing());
	}

	private void photoResult(int requestCode, Intent data) {
		// The picker's Intent is popped here, and the same start is checked on the page's
		// for-result queue for its request code.
		Intent request = started();
		assertEquals(requestCode, shadowOf(page).getNextStartedActivityForResult().requestCode);
		// Delivers RESULT_OK with the given data back to the page as if the picker or camera
		// returned.
		shadowOf(page).receiveResult(request, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, find(page.getWindow().getDecorView(), TextView.class, "Upload Photo").getVisibility());
		// the picture follows the buttons and the screen's text
		ImageView picture = (ImageView) ((ViewGroup) find(page.getWindow().getDecorView(), TextView.class, "Share your best frame").getParent()).getChildAt(2);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// 4 is the width of the png() bitmap, so the picture shows the image the test supplied.
		assertEquals(4, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * A 4x4 PNG, served as the content the library or camera returns.
	 */
	private static byte[] png() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	private Intent upload() {
		tap(TextView.class, "Upload Photo");
		Intent mail = chosen(started());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("image/*", mail.getType());
		return mail;
	}

	@Test
	public void photoChosenFromTheLibraryIsShownAndMailed() throws Exception {
		openGroup(true);
		tapItem("Send us a photo");
		tap(TextView.class, "Choose From Library");
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The page reads the chosen photo through the content resolver, so the URI must be
		// registered with bytes it can decode.
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
		photoResult(100, new Intent().setData(photo));
		Intent mail = upload();
		assertArrayEquals(new String[] {"photos@gctenpincup.pribevel.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(photo, mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void photoTakenWithTheCameraIsShownAndMailed() throws Exception {
		// Storage is marked mounted for the camera path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openGroup(true);
		tapItem("Send us a photo");
		tap(TextView.class, "Take Photo");
		// peek leaves the camera Intent queued so photoResult can still pop it.
		Intent camera = shadowOf(app).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the PNG where EXTRA_OUTPUT points, as a camera would, and the result
		// carries no data.
		File file = new File(output.getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png());
		}
		photoResult(101, null);
		assertEquals(output, upload().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void debugModeMailsThePhotoToTheDebugAddress() throws Exception {
		AUL_Log.setDebug(true);
		openGroup(true);
		tapItem("Send us a photo");
		tap(TextView.class, "Choose From Library");
		Uri photo = Uri.parse("content://media/external/images/media/8");
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png()));
		photoResult(100, new Intent().setData(photo));
		assertArrayEquals(new String[] {"debug@gctenpincup.pribevel.com"}, upload().getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
