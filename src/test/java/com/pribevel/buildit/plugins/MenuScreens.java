package com.pribevel.buildit.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.UserSteps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens a page in the page host the way the app does and taps what a user taps.
 */
public class MenuScreens {

	/**
	 * Both singletons are reset first so the page is built from a fresh config, not from one a
	 * previous test left in static state.
	 */
	public static AUL_ViewHostActivity open(String page) {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		return UserSteps.open(page);
	}

	/** Recreates the page host as a rotation does (its state saved, then restored) and returns the new one. */
	public static AUL_ViewHostActivity recreate(Activity page) {
		// The shadow's private "controller" field holds the ActivityController that built this
		// activity; this lookup depends on that field name.
		ActivityController<AUL_ViewHostActivity> host = ReflectionHelpers.getField(shadowOf(page), "controller");
		// Recreate swaps in a new activity, so the passed page is no longer the live one.
		host.recreate();
		idle();
		return host.get();
	}

	/** Puts a small image into the app's files dir, where the startup leaves the downloaded files. */
	public static void saveImage(String name) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The colour the screen shows now at the left end of the view's middle line. */
	public static int colourAt(View view) {
		View screen = view.getRootView();
		// The root view must already be laid out, because a zero width or height makes
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// This reads one pixel in from the left edge, on the middle line. For example, a view at
		// (10, 200) with height 48 reads pixel (11, 224).
		return shot.getPixel(at[0] + 1, at[1] + view.getHeight() / 2);
	}

	/** The last added view showing the text, or null. */
	public static TextView find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Children are searched last to first, so a match added later, such as an overlay over an
	 * earlier view with the same text, wins.
	 */
	public static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The last added view of the class, or null. */
	public static <T extends View> T viewOf(View view, Class<T> type) {
		// Children are checked before the view itself, so the deepest and last-added match wins
		// over an enclosing view of the same type.
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				T found = viewOf(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	/** Taps the view showing the text: its nearest clickable parent, or its row in a list. */
	public static void tap(Activity activity, String text) throws InterruptedException {
		tap(find(activity, text));
	}

	public static void tap(View view) throws InterruptedException {
		// the menus ignore a second tap within 250 ms of the last
		Thread.sleep(300);
		// Climbs until it finds a clickable view or a direct child of a list. The view must be
		// non-null and sit under one of those.
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			// The position passed as the row id is the same as the position.
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, position);
		}
		idle();
	}

	public static void back(Activity activity) {
		activity.onBackPressed();
		idle();
	}

	public static void idle() {
		// Runs every main-looper task due within the next second, including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
