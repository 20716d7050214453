/*
 * Reaches each content screen of the served app through its real menus. open launches the app
 * through StartApp, clicks the parent of the Content label, clicks the matching row of the first
 * ListView and returns the view of AUL_PluginMgr's current plugin. Image checks compare the shown
 * bitmap's size with the bounds of the file under SERVED. Screens with timers or downloads are
 * driven by run, which advances the main looper in 50 ms steps while sleeping, so background
 * threads keep pace. nextIntent and the download waits poll the same way. Video tests play the
 * phone's part themselves, through ShadowMediaPlayer and the SurfaceView's holder callbacks.
 */
package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.R;
import com.pribevel.buildit.StandInRunner;
import com.viewpagerindicator.CirclePageIndicator;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import standin.StartApp;

import uk.co.chrisjenx.paralloid.views.ParallaxHorizontalScrollView;

/** Each content screen opened as a user opens it: start the app, tap Content on the first page, tap the screen. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentScreensTest {

	/**
	 * The served content files on disk; the image, document and video checks compare against
	 * these.
	 */
	static final File SERVED = new File(StandInServer.dataDir(), "apps/gctenpincup.pribevel.com/content");

	@Before
	public void reset() {
		// Both managers are singletons, so each test starts with no config or current plugin left
		// from the last.
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		// The phone's shared storage, where documents and videos are handed to other apps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the app, taps Content on the first page, then the row with the given title; returns the screen shown. */
	static View open(String title) throws Exception {
		Activity page = StartApp.launch();
		// text returns null if no TextView reads Content, and the click below then throws
		// NullPointerException.
		View content = text(page.getWindow().getDecorView(), "Content");
		((View) content.getParent()).performClick();
		// Lets the Content screen's list be built before it is searched.
		idle();
		ListView list = all(page.getWindow().getDecorView(), ListView.class).get(0);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is rebuilt with getView(i, null, list) and cast to TextView, so rows must
			// be plain TextViews. Every matching row is clicked, and a title with no row clicks
			// nothing, leaving the Content list as the current screen.
			if (title.equals(((TextView) list.getAdapter().getView(i, null, list)).getText().toString())) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
		// After the second idle, the current plugin is the screen the row opened.
		return AUL_PluginMgr.getInstance().getCurrentPlugin().getView();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread for the given time while the app's background threads go on. */
	static void run(int millis) throws InterruptedException {
		// Below 50 ms nothing runs. For 1000 ms it does 20 rounds, each of 50 ms of looper time
		// and 50 ms of real sleep, so both clocks move about one second.
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The next Intent the app starts, waiting up to ten seconds for it. */
	static Intent nextIntent() throws InterruptedException {
		// Each miss runs 100 ms, so 100 misses make the ten seconds. After that it returns null,
		// and a caller that reads the Intent throws.
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			run(100);
		}
		return null;
	}

	static View text(View view, String text) {
		for (TextView each : all(view, TextView.class)) {
			// Matches trimmed text, so spaces or newlines around a label don't matter. The first
			// match in depth-first order wins.
			if (each.getText().toString().trim().equals(text)) {
				return each;
			}
		}
		return null;
	}

	static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first with parents before children, so get(0) is the outermost or earliest match,
		// and the root counts when it is of the type.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The size of the image a view shows; each served image has a size of its own. */
	static String size(ImageView view) {
		// Throws ClassCastException unless the view shows a BitmapDrawable.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shown.getWidth() + "x" + shown.getHeight();
	}

	static String servedSize(String name) {
		BitmapFactory.Options served = new BitmapFactory.Options();
		// Decoding bounds only fills outWidth and outHeight without making a bitmap, e.g.
		// "640x480" for a 640 x 480 file.
		served.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(SERVED, name).getPath(), served);
		return served.outWidth + "x" + served.outHeight;
	}

	static void assertShows(String name, ImageView view) {
		// An image that was scaled on decode would fail, since its size no longer matches the
		// file's.
		assertEquals(name, servedSize(name), size(view));
	}

	static void assertShowsMissingResource(ImageView view) {
		Bitmap missing = BitmapFactory.decodeResource(view.getResources(), R.drawable.missingresource);
		// sameAs compares dimensions, config and pixels with the decoded missingresource drawable.
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(missing));
	}

	static File downloads(String name) {
		// The public Downloads folder on shared storage, mounted in reset, where the documents and
		// video screens leave their files.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
	}

	@Test
	public void imageViewShowsTheImageAcrossTheScreen() throws Exception {
		ImageView image = all(open("Lane map"), ImageView.class).get(0);
		assertShows("lanemap.png", image);
		// The view is as wide as AUL_ConfigMgr's screen width, and FIT_XY stretches the image to
		// fill it.
		assertEquals(AUL_ConfigMgr.getInstance().getWidth(image.getContext()), image.getWidth());
		assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
	}

	@Test
	public void zoomableImageZoomsOnDoubleTap() throws Exception {
		ImageViewTouch image = all(open("Score card"), ImageViewTouch.class).get(0);
		assertShows("scorecard.jpg", image);
		doubleTap(image);
		// The MATRIX scale type shows the image is now drawn through the view's zoom matrix.
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
	}

	/** Two quick taps in the middle of the view, as a user zooms a photo. */
	static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		// Offsets from t: down at 0, up at 60, down at 160 and up at 220 ms, giving two short taps
		// close together, all at the view's centre.
		for (int[] tap : new int[][] {{0, MotionEvent.ACTION_DOWN}, {60, MotionEvent.ACTION_UP}, {160, MotionEvent.ACTION_DOWN}, {220, MotionEvent.ACTION_UP}}) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + tap[0], tap[1], view.getWidth() / 2, view.getHeight() / 2, 0));
		}
		// Runs 300 ms of looper time, so delayed messages the taps posted are handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void slideShowPagesTheImagesAndAdvancesByItself() throws Exception {
		View screen = open("Slide show");
		ViewPager pager = all(screen, ViewPager.class).get(0);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, all(screen, CirclePageIndicator.class).size());
		List<String> pages = new ArrayList<String>();
		// Only pages the pager has built can be found, so the check asks for the first two slides,
		// not all three.
		for (ImageViewTouch page : all(pager, ImageViewTouch.class)) {
			pages.add(size(page));
		}
		assertTrue(pages.toString(), pages.contains(servedSize("slide1.jpg")) && pages.contains(servedSize("slide2.png")));
		// Polls up to 50 times 100 ms, five seconds, for the first page change.
		for (int i = 0; i < 50 && pager.getCurrentItem() == 0; i++) {
			run(100);
		}
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void newsTickerScrollsTheImagesByItself() throws Exception {
		View screen = open("Sponsors");
		HorizontalScrollView strip = all(screen, HorizontalScrollView.class).get(0);
		List<ImageView> images = all(strip, ImageView.class);
		assertEquals("one view for each image decoded", 3, images.size());
		// One second of run, after which the strip's offset must have moved past 0.
		run(1000);
		assertTrue(String.valueOf(strip.getScrollX()), strip.getScrollX() > 0);
	}

	@Test
	public void newsTickerStopsWhenItsScreenIsLeft() throws Exception {
		View screen = open("Sponsors");
		HorizontalScrollView strip = all(screen, HorizontalScrollView.class).get(0);
		run(500);
		((Activity) screen.getContext()).onBackPressed();
		idle();
		int left = strip.getScrollX();
		run(500);
		assertEquals(left, strip.getScrollX());
	}

	@Test
	public void plainTextShowsTheTextAligned() throws Exception {
		TextView text = (TextView) text(open("Opening hours"), "Lanes open daily from 9:00 to 23:00.");
		// Masking drops the vertical gravity, so only the horizontal part is compared with RIGHT.
		assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	/** How many requests of the stand-in's log are exactly the given line. */
	static long requests(String line) throws Exception {
		File log = new File(StandInServer.outDir(), "requests.log");
		// A missing log counts as zero. Otherwise this counts lines that equal the given line
		// exactly.
		return log.exists() ? Files.readAllLines(log.toPath()).stream().filter(line::equals).count() : 0;
	}

	@Test
	public void documentsViewEmailsAndPrintsTheDownloadedDocument() throws Exception {
		String fetch = "GET https://gctenpincup.pribevel.com/app/content/rulebook.pdf";
		// Counted before opening, so an earlier fetch of the same file can't satisfy the later
		// check.
		long fetched = requests(fetch);
		View screen = open("Documents");
		assertNotNull(text(screen, "Cup rule book"));
		assertNotNull(text(screen, "Open document"));
		File pdf = downloads("gctenpincup.pribevel.com/rulebook.pdf");
		// Waits up to five seconds for the downloaded file to appear.
		for (int i = 0; i < 50 && !pdf.exists(); i++) {
			run(100);
		}
		// The download must equal the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(SERVED, "rulebook.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
		assertTrue("the document and its credentials go over https", requests(fetch) > fetched);

		text(screen, "Email").performClick();
		// The started Intent wraps the send Intent under EXTRA_INTENT, which carries the action,
		// type and file.
		Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("application/pdf", mail.getType());
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		text(screen, "Print").performClick();
		Activity print = StartApp.next(5);
		// The print activity's first TextView holds the file name, file URI and MIME type, one per
		// line.
		String printed = all(print.getWindow().getDecorView(), TextView.class).get(0).getText().toString();
		assertEquals("Print: rulebook.pdf\n" + Uri.fromFile(pdf) + "\napplication/pdf", printed);
	}

	@Test
	public void legalNoticeShowsTheLegalPage() throws Exception {
		WebView web = all(open("Legal notice"), WebView.class).get(0);
		// Only the last URL the WebView was asked to load is checked.
		assertEquals("http://docs.example/legal/android.html", shadowOf(web).getLastLoadedUrl());
	}

	/** Records each player the app makes; as on the phone, a call in a wrong state fails. */
	static List<ShadowMediaPlayer> players() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Must be called before open, so players made while the screen is built are recorded too.
		// The list fills as players are created.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(shadow);
		});
		return players;
	}

	/** The phone's part: it makes the video's surface, or destroys it when the app goes to the background. */
	static void surface(SurfaceView surface, boolean created) {
		// Calls every callback registered on the view's holder, in order, as the system would.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(surface.getHolder());
			} else {
				callback.surfaceDestroyed(surface.getHolder());
			}
		}
	}

	static String video() {
		// The app's copy of the clip in its files directory; the media info below is keyed on this
		// path.
		return RuntimeEnvironment.getApplication().getFilesDir() + "/highlights.mp4";
	}

	/** The phone's part: once the video's file is there, it knows the 2 s clip. */
	static void knowTheClip() {
		// MediaInfo(2000, 0) means a duration of 2000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video()), new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	@Test
	public void videoScreenPlaysTheVideoBetweenItsThumbnails() throws Exception {
		List<ShadowMediaPlayer> players = players();
		ViewGroup screen = (ViewGroup) open("Highlights");
		// The screen covers the menu row behind it, which reads back as black.
		assertEquals("the menu's row is covered", Color.BLACK, MenuScreens.colourAt(text(screen.getRootView(), "Schedule page")));
		List<ImageView> thumbs = all(screen, ImageView.class);
		assertShows("clip_start.png", thumbs.get(0));

		// The phone's part: it knows the 2 s clip, makes the surface and reports the player prepared.
		knowTheClip();
		SurfaceView surface = all(screen, SurfaceView.class).get(0);
		surface(surface, true);
		// The newest player recorded is the one the prepared callback and the later checks use.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		player.invokePreparedListener();
		idle();

		thumbs.get(1).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Once playing, one ImageView is left, because the thumbnail and the play button are gone.
		assertEquals("thumbnail and play button gone", 1, all(screen, ImageView.class).size());
		ShadowWindowManagerImpl windows = Shadow.extract(screen.getContext().getSystemService(Activity.WINDOW_SERVICE));
		int windowCount = windows.getViews().size();
		surface.performClick();
		// The playback controls come up as a window of their own, so a tap on the surface adds one
		// view to the window manager.
		assertEquals("controls shown", windowCount + 1, windows.getViews().size());

		// 2100 ms runs past the 2000 ms clip's end, after which the last ImageView shows the end
		// thumbnail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		List<ImageView> end = all(screen, ImageView.class);
		assertShows("clip_end.png", end.get(end.size() - 1));

		all(screen, ImageButton.class).get(0).performClick();
		Intent intent = nextIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("video/*", intent.getType());
		assertEquals(Uri.fromFile(downloads("highlights.mp4")), intent.getData());
		assertArrayEquals(Files.readAllBytes(new File(SERVED, "highlights.mp4").toPath()), Files.readAllBytes(downloads("highlights.mp4").toPath()));
	}

	@Test
	public void videoPlayerIsReleasedWithItsSurfaceAndBuiltAgainWhenTheAppComesBack() throws Exception {
		List<ShadowMediaPlayer> players = players();
		ViewGroup screen = (ViewGroup) open("Highlights");
		knowTheClip();
		SurfaceView surface = all(screen, SurfaceView.class).get(0);
		surface(surface, true);
		ShadowMediaPlayer first = players.get(players.size() - 1);
		first.invokePreparedListener();
		idle();

		surface(surface, false);
		// Destroying the surface must release the player, taking it to END.
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		surface(surface, true);
		ShadowMediaPlayer second = players.get(players.size() - 1);
		// The new surface must bring a fresh player, which is prepared and started like the first.
		assertNotSame(first, second);
		second.invokePreparedListener();
		idle();
		all(screen, ImageView.class).get(1).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
	}

	@Test
	public void videoPlaysWhenTappedAfterItsDownloadEndsLaterThanTheSurfaceIsMade() throws Exception {
		List<ShadowMediaPlayer> players = players();
		ViewGroup screen = (ViewGroup) open("Highlights");
		// The video is not there yet when the surface is made, so the phone cannot open it.
		File video = new File(video());
		File downloading = new File(video.getPath() + ".part");
		// renameTo returns false on failure, so each move is asserted.
		assertTrue(video.renameTo(downloading));
		surface(all(screen, SurfaceView.class).get(0), true);

		assertTrue(downloading.renameTo(video));
		knowTheClip();
		all(screen, ImageView.class).get(1).performClick();
		// Taken after the tap, so this is the player the tap left newest, the one that must reach
		// STARTED.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		player.invokePreparedListener();
		idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void threeLayerMenuShowsItsLayersAndScrollsThemWithParallax() throws Exception {
		View screen = open("Three layers");
		List<ParallaxHorizontalScrollView> layers = all(screen, ParallaxHorizontalScrollView.class);
		// The background is the first child of the layers' parent, and its second child shows
		// tls_bg2.png.
		ViewGroup background = (ViewGroup) ((ViewGroup) layers.get(0).getParent()).getChildAt(0);
		assertShows("tls_bg2.png", (ImageView) background.getChildAt(1));
		int width = AUL_ConfigMgr.getInstance().getWidth(screen.getContext());
		ImageView back = all(layers.get(0), ImageView.class).get(2);
		assertShows("tls_back3.png", back);
		// The third back-layer image is half the screen wide.
		assertEquals(width / 2, back.getWidth());
		assertShows("tls_top1.png", all(layers.get(1), ImageView.class).get(0));

		layers.get(1).scrollTo(width / 2, 0);
		// Scrolling the top layer by half a width moves the back layer a quarter and the
		// background an eighth, e.g. on a 1080-wide screen 540, 270 and 135.
		assertEquals(width / 4, layers.get(0).getScrollX());
		assertEquals(width / 8, background.getScrollX());
	}

	@Test
	public void youtubeViewLoadsTheVideosEmbedPage() throws Exception {
		WebView web = all(open("Cup on YouTube"), WebView.class).get(0);
		// The loaded URL is the embed page for the configured video id.
		assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", shadowOf(web).getLastLoadedUrl());
	}
}
