package com.pribevel.buildit.admin;

import static com.pribevel.buildit.UserSteps.open;
import static com.pribevel.buildit.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.StandInRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StartApp;

@RunWith(StandInRunner.class)
public class AUL_AdminTouchListenerTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	/**
	 * Builds a touchscreen MotionEvent with one finger for each (x, y) pair in xy, and pointer i
	 * gets id i. For example, four values give pointers 0 and 1, and an odd trailing value is
	 * dropped by the integer division.
	 */
	static MotionEvent event(long downTime, long time, int action, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		return MotionEvent.obtain(downTime, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Quick two-finger taps low on the screen, dispatched from the window's root as Android does. */
	static void twoFingerTaps(View root, int taps) {
		// For example, on a root 480 wide and 800 high, the first finger lands at (160, 560) and
		// the second at (240, 560).
		float x = root.getWidth() / 3f, y = root.getHeight() * 0.7f;
		// The pointer index goes into the action's index bits, so ACTION_POINTER_DOWN | second
		// means pointer 1 went down, not the first finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Each tap spans 70 ms of event time and taps start 200 ms apart, so the listener sees
		// them as quick and close together.
		for (long i = 0, t = SystemClock.uptimeMillis(); i < taps; i++, t += 200) {
			root.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
			root.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, x, y, x + 80, y));
			root.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_POINTER_UP | second, x, y, x + 80, y));
			root.dispatchTouchEvent(event(t, t + 70, MotionEvent.ACTION_UP, x, y));
		}
		// Runs whatever the listener posted to the main looper before the test looks for a started
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started() {
		// getNextStartedActivity takes the intent off the recorded list, so each call sees only
		// starts since the last call, and null means nothing was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void fiveTwoFingerTapsOnAMenuOpenTheAdminLoginOnlyForAPushwooshApp() throws Exception {
		View root = StartApp.launch().getWindow().getDecorView();
		// The gesture is tried over a page opened from the first menu.
		tap(root, "Facebook");
		// Four taps start nothing; the fifth, counted across both calls, opens the admin login.
		twoFingerTaps(root, 4);
		assertNull(started());
		twoFingerTaps(root, 1);
		assertEquals(AUL_LoginAdminActivity.class.getName(), started());

		// Once the push application code is emptied, five more taps start nothing.
		AUL_ConfigMgr.getInstance().setPushWooshApplicationCode("");
		twoFingerTaps(root, 5);
		assertNull("neither in the previewer nor a Pushwoosh code", started());
	}

	@Test
	public void theGestureWorksOnAPasswordScreen() throws Exception {
		StartApp.launch();
		// The password page is opened over the launched app, and the gesture must still reach the
		// admin login from there.
		View root = open("{\"st\":\"plnTxtPlgn\",\"t\":\"Members\",\"spw\":\"strike\",\"plnTxt\":\"Members only\"}").getWindow().getDecorView();
		twoFingerTaps(root, 5);
		assertEquals(AUL_LoginAdminActivity.class.getName(), started());
	}
}
