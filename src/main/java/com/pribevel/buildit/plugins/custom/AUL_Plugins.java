/*
 * Keeps the custom plugin classes and returns that same array itself.
 */
package com.pribevel.buildit.plugins.custom;

public class AUL_Plugins {

	static private Class<?> pluginsList[] = {BI_CCCWebPageView.class, AUL_SelApp.class};
			
	static public Class<?>[] getPlugins() {
		return pluginsList;
	}
}
