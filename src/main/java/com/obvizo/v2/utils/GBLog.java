package com.obvizo.v2.utils;

import android.util.Log;

/**
 * The app's logger: a thin front on android.util.Log that accepts null messages.
 */
public class GBLog {

	private static final int CHUNK = 4000;

	public static void d(String tag, String msg) {
		// String.valueOf makes a null message print as "null" instead of reaching Log as null.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	/**
	 * Logs a long text in pieces, since the system log cuts each line.
	 */
	public static void bigString(String tag, StringBuilder text) {
		// Pieces of CHUNK chars: a 9000-char text logs 0-4000, 4000-8000, then 8000-9000. An empty
		// text logs nothing.
		for (int i = 0; i < text.length(); i += CHUNK) {
			d(tag, text.substring(i, Math.min(text.length(), i + CHUNK)));
		}
	}
}
