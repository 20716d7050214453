package com.pribevel.buildit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What a user does in the tests: find a shown text, tap it, wait for the stand-in's answer. */
public class UserSteps {

	/** Opens the page (after settings that name only colrTR, or the given ones) as the app shows a page. */
	public static AUL_ViewHostActivity open(String page) {
		return open("{\"colrTR\":[255,255,255,100]}", page);
	}

	public static AUL_ViewHostActivity open(String settings, String page) {
		AUL_PluginMgr.getInstance().setInitialConfig("[" + settings + "," + page + "]");
		return Robolectric.setupActivity(AUL_ViewHostActivity.class);
	}

	/** The shown TextView with this text, or null. */
	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the text: the list row or the nearest clickable view around it (an icon's frame). */
	public static void tap(View root, String text) {
		View view = find(root, text);
		assertTrue("no \"" + text + "\" shown", view != null);
		while (!(view.getParent() instanceof AdapterView) && !view.isClickable()) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			list.performItemClick(view, list.getPositionForView(view), 0);
		} else {
			view.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds (requests answered on other threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
