/*
 * Drives a "swpImgS" slide show of three images that changes page every second, hosted in
 * AUL_ViewHostActivity. The shown page is read off the first ViewPager in the window. Each test
 * resets both singletons, starts a fresh activity through setInitialConfig and then polls with
 * nextPage. nextPage advances the main looper in 100 ms steps while real time passes, so the
 * show's timer can fire. The cases are advancing and wrapping, pausing while a finger is down,
 * stopping once the activity is destroyed, and the missing-resource image standing in for images
 * that cannot be loaded.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.plugins.ContentScreensTest.all;
import static com.pribevel.buildit.plugins.ContentScreensTest.assertShowsMissingResource;
import static com.pribevel.buildit.plugins.ContentScreensTest.run;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The slide show's timer: one page on every swpImgSTime seconds, back to the first after the last, paused by a touch. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BI_SwipingImageSlideShowTest {

	@Before
	public void reset() {
		// Both managers are singletons, so resetting them keeps one test's config and current
		// plugin out of the next.
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	private ViewPager open() {
		return pager(start().get());
	}

	private ActivityController<AUL_ViewHostActivity> start() {
		// The first array element sets "colrTR" and the second is the show: three images and a
		// swpImgSTime of 1. A 2000 ms wait in nextPage therefore covers one change with a second
		// to spare.
		AUL_PluginMgr.getInstance().setInitialConfig("[{\"colrTR\":[255,255,255,100]},"
				+ "{\"st\":\"swpImgS\",\"swpImgSImgs\":[\"a.png\",\"b.png\",\"c.png\"],\"swpImgSTime\":1}]");
		return Robolectric.buildActivity(AUL_ViewHostActivity.class).setup();
	}

	private static ViewPager pager(AUL_ViewHostActivity activity) {
		// The first ViewPager found depth-first under the decor view is taken as the show's pager.
		return all(activity.getWindow().getDecorView(), ViewPager.class).get(0);
	}

	/** The page shown after the next change, or the same page if none came within the time. */
	private int nextPage(ViewPager pager, int millis) throws InterruptedException {
		int page = pager.getCurrentItem();
		// The loop stops at the first change. With millis 2000 it checks at most 20 times, running
		// 100 ms each, and it returns the same page if nothing moved.
		for (int i = 0; i < millis / 100 && pager.getCurrentItem() == page; i++) {
			run(100);
		}
		return pager.getCurrentItem();
	}

	@Test
	public void advancesEachIntervalAndWrapsAfterTheLastImage() throws Exception {
		ViewPager pager = open();
		List<Integer> pages = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			pages.add(nextPage(pager, 2000));
		}
		// Starting on page 0, three changes give 1, then 2, then 0: the wrap after the last of the
		// three images.
		assertEquals(Arrays.asList(1, 2, 0), pages);
	}

	@Test
	public void touchPausesTheShowUntilReleased() throws Exception {
		ViewPager pager = open();
		ImageViewTouch page = all(pager, ImageViewTouch.class).get(0);
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// While the finger is down, 2.5 s (over two intervals) must pass with no change.
		assertEquals(0, nextPage(pager, 2500));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
		// After the release the show resumes, and the next change reaches page 1.
		assertEquals(1, nextPage(pager, 2000));
	}

	@Test
	public void theShowStopsWhenItsScreenIsDestroyed() throws Exception {
		ActivityController<AUL_ViewHostActivity> screen = start();
		ViewPager pager = pager(screen.get());
		// nextPage still runs the looper after destroy, so page 0 staying put shows the timer was
		// stopped, not just left unseen.
		screen.pause().stop().destroy();
		assertEquals(0, nextPage(pager, 2500));
	}

	@Test
	public void missingImageShowsMissingResource() {
		ImageViewTouch page = all(open(), ImageViewTouch.class).get(0);
		assertShowsMissingResource(page);
	}
}
