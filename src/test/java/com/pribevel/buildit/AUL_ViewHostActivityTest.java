package com.pribevel.buildit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.buildit.plugins.AUL_PluginNotImplemented;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StandInRunner.class)
public class AUL_ViewHostActivityTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	private AUL_ViewHostActivity open(String page) {
		AUL_PluginMgr.getInstance().setInitialConfig("[{\"colrTR\":[255,255,255,100]}," + page + "]");
		return Robolectric.setupActivity(AUL_ViewHostActivity.class);
	}

	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all.toString();
	}

	@Test
	public void showsThePagesPlugin() {
		AUL_ViewHostActivity activity = open("{\"st\":\"plnTxtPlgn\",\"plnTxt\":\"Lanes open at nine\"}");
		assertTrue(texts(activity.getWindow().getDecorView()), texts(activity.getWindow().getDecorView()).contains("Lanes open at nine"));
	}

	@Test
	public void unknownTypeShowsNotImplemented() {
		AUL_ViewHostActivity activity = open("{\"st\":\"noSuchType\"}");
		assertEquals(AUL_PluginNotImplemented.class, activity.getSupportFragmentManager().findFragmentByTag("activityBody").getClass());
	}
}
