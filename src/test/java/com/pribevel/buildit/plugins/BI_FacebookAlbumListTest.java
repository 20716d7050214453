/*
 * Drives the full app from its start screen through Facebook to Photo albums and reads the
 * server's request log to see what was fetched. The album list asks for albums with limit=1000 and
 * leaves out the album without photos. It shows the others as tiles, whose cover bitmaps go into
 * the shared memory cache. Tapping a tile adds a gallery fragment tagged by album id, which then
 * requests that album's photos with limit=2.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.UserSteps.find;
import static com.pribevel.buildit.UserSteps.tap;
import static com.pribevel.buildit.UserSteps.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;
import standin.StartApp;

@RunWith(StandInRunner.class)
public class BI_FacebookAlbumListTest {

	@Before
	public void reset() {
		// Both managers are singletons, so they are cleared before each test to keep one test's
		// config and current plugin out of the next.
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	static String requests() throws Exception {
		// Reads the whole log that the server writes into its output directory; each request
		// appears as a line such as "GET <url>" followed by a newline.
		return Files.readString(new File(StandInServer.outDir(), "requests.log").toPath());
	}

	@Test
	public void showsTheAlbumsWithPhotosAsTilesAndOpensTheTappedOne() throws Exception {
		FragmentActivity page = (FragmentActivity) StartApp.launch();
		View screen = page.getWindow().getDecorView();
		tap(screen, "Facebook");
		tap(screen, "Photo albums");
		// Tiles fill in asynchronously, so the test waits until both the album title and the cover
		// bitmap under the key "CoverPicture2001" are present.
		waitFor(() -> find(screen, "Cup Finals") != null && AUL_ConfigMgr.getInstance().getBitmapFromMemCache("CoverPicture2001") != null);

		assertTrue(requests().contains("GET https://graph.facebook.com/gctenpincup/albums?limit=1000\n"));
		// "Coming Soon" is the album that has no photos, so it must not appear as a tile.
		assertNull("the album without photos is dropped", find(screen, "Coming Soon"));
		tap(screen, "Cup Finals");
		assertNotNull(page.getSupportFragmentManager().findFragmentByTag("fbGal1001"));
		// The photos request can be logged after the tap returns, so the log is polled. The
		// checked exception from reading it is rethrown unchecked because the lambda cannot throw
		// it.
		waitFor(() -> {
			try {
				return requests().contains("GET https://graph.facebook.com/1001/photos?limit=2\n");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
