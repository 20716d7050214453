/*
 * Checks the "fbGal" screen. Tapping an album shows its photos in zoomable ImageViewTouch views,
 * and a double tap enlarges the image matrix. A request that fails shows a "No server response"
 * dialog, and its OK button removes the gallery fragment. The two later tests start a
 * BI_FacebookGallery directly through the plugin manager into the page's body container. The last
 * test detaches and reattaches that fragment before the album answers. The photos must still reach
 * the new view, and the progress bar must be gone.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.UserSteps.find;
import static com.pribevel.buildit.UserSteps.open;
import static com.pribevel.buildit.UserSteps.tap;
import static com.pribevel.buildit.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.UserSteps;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(StandInRunner.class)
public class BI_FacebookGalleryTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	/**
	 * Walks the tree depth first and adds every ImageViewTouch whose drawable is a BitmapDrawable.
	 * Views with any other drawable are not counted, so the result holds only photos that have
	 * loaded.
	 */
	static List<ImageViewTouch> photos(View view, List<ImageViewTouch> found) {
		if (view instanceof ImageViewTouch && ((ImageViewTouch) view).getDrawable() instanceof BitmapDrawable) {
			found.add((ImageViewTouch) view);
		}
		// The instanceof check in the loop condition ends the loop at once for leaf views, which
		// have no children to visit.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			photos(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	@Test
	public void showsTheAlbumsPhotosZoomable() throws Exception {
		AUL_ViewHostActivity activity = open("{\"st\":\"fbGal\",\"t\":\"Photo albums\",\"fbPgID\":\"gctenpincup\"}");
		View screen = activity.getWindow().getDecorView();
		waitFor(() -> find(screen, "Cup Finals") != null);
		tap(screen, "Cup Finals");
		// Photos load asynchronously, so the test waits until both are bitmaps rather than
		// counting the image views straight away.
		waitFor(() -> photos(screen, new ArrayList<>()).size() == 2);
		ImageViewTouch photo = photos(screen, new ArrayList<>()).get(0);
		// Checks the width of the decoded bitmap, which confirms that the photo itself was decoded
		// into the view.
		assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// Records the horizontal scale before the double tap, so that zooming in can be seen as a
		// larger value afterwards.
		float shown = scale(photo);
		ContentScreensTest.doubleTap(photo);
		assertTrue(scale(photo) > shown);
	}

	static float scale(ImageViewTouch photo) {
		// An android.graphics.Matrix has nine values, and MSCALE_X is the index of its horizontal
		// scale.
		float[] matrix = new float[9];
		photo.getImageMatrix().getValues(matrix);
		return matrix[Matrix.MSCALE_X];
	}

	@Test
	public void aFailedRequestShowsNoServerResponseAndOkGoesBack() throws Exception {
		AUL_ViewHostActivity activity = open("{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Albums\"}");
		int body = ((View) activity.getSupportFragmentManager().findFragmentByTag("activityBody").getView().getParent()).getId();
		// The gallery is started with album id "9999", which the test expects to fail, into the
		// page's body container under the tag "fbGal9999".
		AUL_PluginMgr.getInstance().startStandardIconTransaction(activity, new BI_FacebookGallery("9999", 5), body, 0, "fbGal9999");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No server response", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK only posts the back step, so the main looper is idled before checking that
		// the fragment is gone.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fbGal9999"));
	}

	@Test
	public void aViewMadeAgainBeforeTheAlbumAnswersShowsThePhotos() throws Exception {
		AUL_ViewHostActivity activity = open("{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Albums\"}");
		FragmentManager fm = activity.getSupportFragmentManager();
		int body = ((View) fm.findFragmentByTag("activityBody").getView().getParent()).getId();
		AUL_PluginMgr.getInstance().startStandardIconTransaction(activity, new BI_FacebookGallery("1001", 5), body, 0, "fbGal1001");
		// Runs the transaction now so the fragment can be found and detached before its album
		// request returns.
		fm.executePendingTransactions();
		// as when the screen comes back from the back stack: its view is destroyed and made again
		Fragment gallery = fm.findFragmentByTag("fbGal1001");
		// Detaching and attaching in one transaction destroys the fragment's view and makes it
		// again while the request is still pending.
		fm.beginTransaction().detach(gallery).attach(gallery).commit();
		fm.executePendingTransactions();

		// After the reattach, gallery.getView() returns the new view, so the photos must reach
		// that view rather than the destroyed one.
		waitFor(() -> photos(gallery.getView(), new ArrayList<>()).size() == 2);
		assertNull(UserSteps.first(gallery.getView(), ProgressBar.class));
	}
}
