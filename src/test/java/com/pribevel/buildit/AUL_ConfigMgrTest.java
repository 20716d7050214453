package com.pribevel.buildit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pribevel.buildit.core.AUL_Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@RunWith(StandInRunner.class)
public class AUL_ConfigMgrTest {

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
	}

	@Test
	public void getConfigByIdFindsTheScreenWithThatIdInSubMenusHeadersAndFooters() throws Exception {
		AUL_ConfigMgr configMgr = AUL_ConfigMgr.getInstance();
		configMgr.setFirstPage(new AUL_Config("{\"st\":\"igsm\",\"ID\":\"home\",\"sm\":["
				+ "{\"st\":\"sm\",\"sm\":[{\"st\":\"ImgV\",\"ID\":\"poster\"},{\"st\":\"blnkCnvs\",\"sm\":[{\"st\":\"ImgV\",\"ID\":\"logo\"}]}]},"
				+ "{\"st\":\"sm\",\"sm\":[],\"scFtr\":{\"st\":\"sbsm\",\"ID\":\"rules\"}}]}"));
		assertEquals("home", configMgr.getConfigById("home").stringForKey("ID"));
		assertEquals("logo", configMgr.getConfigById("logo").stringForKey("ID"));
		assertEquals("rules", configMgr.getConfigById("rules").stringForKey("ID"));
		assertNull(configMgr.getConfigById("header"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void sensorKeepsTheDisplaysShapePortraitAndLandscapeForceTheirs() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		AUL_ConfigMgr configMgr = AUL_ConfigMgr.getInstance();
		configMgr.setOrientation(0);
		assertEquals(360, configMgr.getWidth(activity));
		configMgr.setOrientation(2);
		assertEquals(640, configMgr.getWidth(activity));
		configMgr.setOrientation(1);
		assertEquals(360, configMgr.getWidth(activity));
	}
}
