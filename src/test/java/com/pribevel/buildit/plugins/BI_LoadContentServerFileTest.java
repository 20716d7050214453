/*
 * Opens each "f" screen by its title on the first page and checks what that branch shows. Images
 * appear in an ImageViewTouch and video in a SurfaceView. A PDF with an XML companion shows as
 * HTML in a WebView. A file URL loads the saved copy of an image but the page itself otherwise. A
 * PDF is fetched over HTTPS and given to a viewer through a view intent. Both singletons are reset
 * and external storage is marked mounted before every test.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.ContentScreensTest.all;
import static com.pribevel.buildit.plugins.ContentScreensTest.assertShows;
import static com.pribevel.buildit.plugins.ContentScreensTest.assertShowsMissingResource;
import static com.pribevel.buildit.plugins.ContentScreensTest.downloads;
import static com.pribevel.buildit.plugins.ContentScreensTest.nextIntent;
import static com.pribevel.buildit.plugins.ContentScreensTest.open;
import static com.pribevel.buildit.plugins.ContentScreensTest.run;
import static com.pribevel.buildit.plugins.ContentScreensTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The `f` screen's branches, each opened from the first page with the files the start downloaded. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BI_LoadContentServerFileTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		// Each test starts with external storage reported as mounted, before any screen is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void imageFileShowsInAZoomableView() throws Exception {
		// open returns the screen's view, and all collects its views of the given type in the
		// order they are found.
		ImageViewTouch image = all(open("Trophy photo"), ImageViewTouch.class).get(0);
		assertShows("trophy.jpg", image);
	}

	@Test
	public void videoFileShowsInAVideoView() throws Exception {
		// The video branch must create exactly one SurfaceView.
		assertEquals(1, all(open("Highlights file"), SurfaceView.class).size());
	}

	@Test
	public void pdfWithAnXmlCompanionShowsTheXmlAsHtml() throws Exception {
		// The XML is passed through loadDataWithBaseURL, so the last such call holds its MIME type
		// and the HTML that was made from it.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(all(open("Lane plan"), WebView.class).get(0)).getLastLoadDataWithBaseURL();
		assertEquals("text/html", page.mimeType);
		assertTrue(page.data, page.data.contains("<body><svg") && page.data.contains("Lanes 1-8"));
	}

	@Test
	public void fileUrlShowsTheSavedCopyElseTheUrl() throws Exception {
		WebView image = all(open("Bracket"), WebView.class).get(0);
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "http___docs.example_cup_bracket.png");
		// The image must be loaded from its saved copy in the app's files directory, as a file
		// URI, rather than from the network.
		assertEquals(Uri.fromFile(saved).toString(), shadowOf(image).getLastLoadedUrl());

		// Not an image, so never saved: the page itself is loaded.
		WebView page = all(open("Schedule page"), WebView.class).get(0);
		// An HTML page has no saved copy, so its own URL is loaded.
		assertEquals("http://docs.example/cup/schedule.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pdfIsDownloadedOverHttpsAndHandedToAViewer() throws Exception {
		open("Rule book");
		Intent intent = nextIntent();
		// downloads maps a host and path to the file where the download was saved; the intent must
		// point at that same file.
		File pdf = downloads("gctenpincup.pribevel.com/rulebook.pdf");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals(Uri.fromFile(pdf), intent.getData());
		// The saved file must match the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(ContentScreensTest.SERVED, "rulebook.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
		String requests = new String(Files.readAllBytes(new File(StandInServer.outDir(), "requests.log").toPath()));
		// The log shows that the file was requested over HTTPS from the content path.
		assertTrue(requests.contains("GET https://gctenpincup.pribevel.com/app/content/rulebook.pdf"));
	}

	@Test
	public void pdfScreenIsNotOpenedAgainWhenThePageHostIsRecreated() throws Exception {
		// the first time the PDF is downloaded, the second time the saved copy is handed on
		for (int time = 0; time < 2; time++) {
			// The screen's context is the activity that hosts the page, which is what gets
			// recreated.
			Activity host = (Activity) open("Rule book").getContext();
			// Consuming the first intent leaves the queue empty, so any later intent must come
			// from the recreation.
			assertNotNull(nextIntent());
			// Pending work is run before and after the recreation, so any late launch of the
			// viewer would be caught.
			run(1000);
			host.recreate();
			run(1000);
			// A null next activity shows that recreating the host did not hand the PDF to a viewer
			// again.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void containedPdfOpensFromItsButton() throws Exception {
		View screen = open("Documents");
		// A PDF in a container is not handed on when the screen opens; it is handed on only when
		// its "Open document" button is clicked.
		text(screen, "Open document").performClick();
		Intent intent = nextIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals(Uri.fromFile(downloads("gctenpincup.pribevel.com/rulebook.pdf")), intent.getData());
	}

	@Test
	public void fileThatCannotBeLoadedShowsMissingResource() throws Exception {
		// The branch still creates the zoomable image view, and the helper checks that the view
		// shows the missing-resource image.
		ImageViewTouch image = all(open("Results sheet"), ImageViewTouch.class).get(0);
		assertShowsMissingResource(image);
	}
}
