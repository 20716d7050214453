package com.pribevel.buildit.utils;

import android.util.Log;

/**
 * Logging for the runtime: forwards to android.util.Log and holds the app's debug flag.
 * Callers may pass a null message, which android.util.Log rejects, so it is logged as "null".
 */
public class AUL_Log {

	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		AUL_Log.debug = debug;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void v(String tag, String msg, Throwable tr) {
		Log.v(tag, String.valueOf(msg), tr);
	}
}
