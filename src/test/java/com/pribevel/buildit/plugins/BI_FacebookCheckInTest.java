/*
 * Opens a "fbChkInSc" screen under a config whose "fbChkInCfg" block gives the check-in place and
 * status. It checks that the check-in fragment, which the page hosts under the "activityBody" tag,
 * is shown.
 */
package com.pribevel.buildit.plugins;

import static com.pribevel.buildit.UserSteps.open;
import static org.junit.Assert.assertTrue;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(StandInRunner.class)
public class BI_FacebookCheckInTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
	}

	@Test
	public void showsTheCheckInScreenFromTheSettings() {
		// The first argument is the app config and the second is the screen itself.
		AUL_ViewHostActivity activity = open("{\"colrTR\":[255,255,255,100],\"fbChkInCfg\":{\"fbChkInPID\":\"110506962309835\",\"fbChkInPN\":\"GC Tenpin Lanes\",\"fbChkInStus\":\"Bowling\"}}",
				"{\"st\":\"fbChkInSc\",\"t\":\"Check in\"}");

		// The cast fails if the body fragment is any other screen, so it also checks which screen
		// was opened.
		BI_FacebookCheckIn checkIn = (BI_FacebookCheckIn) activity.getSupportFragmentManager().findFragmentByTag("activityBody");
		assertTrue(checkIn.getView().isShown());
	}
}
