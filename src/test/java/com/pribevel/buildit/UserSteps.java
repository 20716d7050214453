package com.pribevel.buildit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

/** What a user does in the tests: find a shown text, tap it, wait for the stand-in's answer. */
public class UserSteps {

	/** Opens the page (after settings that name only colrTR, or the given ones) as the app shows a page. */
	public static AUL_ViewHostActivity open(String page) {
		// The settings object always comes first in the array and the page second.
		return open("{\"colrTR\":[255,255,255,100]}", page);
	}

	public static AUL_ViewHostActivity open(String settings, String page) {
		// Set before setupActivity, so the activity being created starts from this config.
		AUL_PluginMgr.getInstance().setInitialConfig("[" + settings + "," + page + "]");
		return Robolectric.setupActivity(AUL_ViewHostActivity.class);
	}

	/** The shown TextView with this text, or null. */
	public static TextView find(View view, String text) {
		return first(view, TextView.class, shown -> text.equals(shown.getText().toString()));
	}

	/** The first shown view of the type, or null. */
	public static <T extends View> T first(View view, Class<T> type) {
		return first(view, type, shown -> true);
	}

	/**
	 * Depth-first, with children in order. A view that is not VISIBLE hides its whole subtree, so
	 * nothing under it is found.
	 */
	static <T extends View> T first(View view, Class<T> type, Predicate<T> wanted) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view) && wanted.test(type.cast(view))) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type, wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Types the text into the field that shows this hint. */
	public static void type(View view, String hint, String text) {
		// String.valueOf turns a null hint into "null". If no field shows the hint, first returns
		// null and this line throws.
		first(view, EditText.class, field -> hint.equals(String.valueOf(field.getHint()))).setText(text);
	}

	/** Taps the text: the list row or the nearest clickable view around it (an icon's frame). */
	public static void tap(View root, String text) {
		View view = find(root, text);
		assertTrue("no \"" + text + "\" shown", view != null);
		// Climbs to the first clickable view, or to a row whose parent is an AdapterView, since
		// list rows take their clicks through the list.
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		if (view.isClickable()) {
			view.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			// The row's position comes from the list, and the id passed is 0.
			list.performItemClick(view, list.getPositionForView(view), 0);
		}
		// Runs the main-thread work the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds (requests answered on other threads). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 600 rounds of 50 ms looper time plus a 50 ms real sleep, about 30 s of each. The
		// sleep lets answers on other threads arrive.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
