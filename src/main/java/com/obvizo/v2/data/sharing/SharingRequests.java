package com.obvizo.v2.data.sharing;

import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.utils.GBLog;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The HTTP calls of the sharers: a JSON answer asked off the main thread, handed back on it.
 */
class SharingRequests {

	/** Work done off the main thread; its answer goes to the main thread, null when it threw. */
	interface Job<T> {
		T run() throws Exception;
	}

	interface Answer<T> {
		void done(T result);
	}

	private static final Handler sMain = new Handler(Looper.getMainLooper());

	/**
	 * Each call starts its own thread. The answer always runs, on the main thread, even when the
	 * job threw.
	 */
	static <T> void inBackground(final Job<T> job, final Answer<T> answer) {
		new Thread(() -> {
			T result = null;
			try {
				result = job.run();
			} catch (Exception e) {
				GBLog.w("SharingRequests", "Request failed: " + e);
			}
			final T r = result;
			sMain.post(() -> answer.done(r));
		}).start();
	}

	/** @return the JSON object the backend answered at the absolute url with method */
	static JSONObject call(String method, String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// Error statuses (400 and above) still have their body read, so the backend's JSON error
		// is parsed instead of getInputStream throwing.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		try {
			// The "\\A" delimiter makes next() return the whole body at once. An empty body throws
			// NoSuchElementException, and a body that is not JSON throws JSONException.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	/**
	 * Form encoding: spaces become "+", for example "a b" becomes "a+b".
	 */
	static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
