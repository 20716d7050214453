/*
 * Converts a density-independent length to whole pixels by multiplying by the screen density and
 * truncating; e.g. 10 dp at density 1.5 gives 15.
 */
package com.pribevel.buildit.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AUL_Metrics {
	static public int dpiToPixels(int dip, Activity context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		return (int) (dip * density);
	}
}
