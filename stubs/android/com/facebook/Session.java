/*
 * Stand-in for the Facebook SDK 3.x com.facebook.Session (the SDK cannot be had here): a plain
 * sign-in that asks the Graph-like login endpoint of the content stand-in for an access token,
 * with the members the app calls only.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * A signed-in user's session: its access token and the permissions granted with it.
 */
public class Session {

	/** Told once the session is open, or with the exception that kept it closed. */
	public interface StatusCallback {
		void call(Session session, Exception exception);
	}

	private static Session sActive;

	private String mToken;
	private final List<String> mPermissions = new ArrayList<String>();

	public static Session getActiveSession() {
		return sActive;
	}

	/**
	 * Signs in at loginUrl asking for the permissions, on a background thread; the session becomes
	 * the active one and the callback hears it on the activity's main thread.
	 */
	public static void openActiveSession(final Activity activity, final String loginUrl, final List<String> permissions,
			final StatusCallback callback) {
		final Session session = new Session();
		sActive = session;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					StringBuilder scope = new StringBuilder();
					for (String p : permissions) scope.append(scope.length() == 0 ? "" : ",").append(p);
					HttpURLConnection c = (HttpURLConnection) new URL(loginUrl + "?scope=" + URLEncoder.encode(scope.toString(), "UTF-8")).openConnection();
					c.setRequestMethod("POST");
					InputStream in = c.getInputStream();
					JSONObject o = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
					JSONArray granted = o.getJSONArray("permissions");
					for (int i = 0; i < granted.length(); i++) session.mPermissions.add(granted.getString(i));
					session.mToken = o.getString("access_token");
				} catch (Exception e) {
					error = e;
				}
				final Exception result = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.call(session, result);
					}
				});
			}
		}).start();
	}

	public boolean isOpened() {
		return mToken != null;
	}

	public String getAccessToken() {
		return mToken;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public void closeAndClearTokenInformation() {
		mToken = null;
		mPermissions.clear();
	}

	/** This sign-in starts no login activity, so no activity result is ever its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Always false in this stub. The Facebook SDK's Session handles the result of its own
		// login activity and returns true when it does.
		return false;
	}
}
