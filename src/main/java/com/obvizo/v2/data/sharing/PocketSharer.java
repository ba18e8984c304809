package com.obvizo.v2.data.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * Pocket login and saving of item URLs, through the Pocket API at {@link Settings#getPocketUrl()};
 * the access token is kept in the preferences.
 */
public class PocketSharer {

	/**
	 * Preferences file of its own, so whether a token is stored is enough to say whether the user
	 * is logged in.
	 */
	private static final String PREFERENCES = "GB_POCKET";
	private static final String ACCESS_TOKEN = "accessToken";

	private static PocketSharer sInstance;

	/**
	 * Synchronized so that two first calls on different threads still make a single instance.
	 */
	public static synchronized PocketSharer getInstance() {
		if (sInstance == null) sInstance = new PocketSharer();
		return sInstance;
	}

	private SharedPreferences preferences() {
		return GBApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Logged in means a token is stored, whatever its value. Nothing here removes it.
	 */
	public boolean isLoggedWithPocket() {
		return preferences().contains(ACCESS_TOKEN);
	}

	/** Asks a request code, has it authorized into an access token and keeps the token. */
	public void loginWithPocket(final Activity a) {
		// Both calls run on a worker thread. Any exception, including a missing JSON key, gives
		// the toast a null user and so the failure message.
		SharingRequests.inBackground(() -> {
			String code = SharingRequests.call("POST", pocket("/v3/oauth/request") + "&redirect_uri=" + SharingRequests.enc(a.getPackageName() + ":pocket")).getString("code");
			JSONObject o = SharingRequests.call("POST", pocket("/v3/oauth/authorize") + "&code=" + SharingRequests.enc(code));
			// commit() writes synchronously, which is fine off the main thread. The token is kept
			// before the username is read.
			preferences().edit().putString(ACCESS_TOKEN, o.getString("access_token")).commit();
			return o.getString("username");
		}, user -> Toast.makeText(a, user != null ? a.getString(R.string.pocket_login_success, user) : a.getString(R.string.pocket_login_failed), Toast.LENGTH_SHORT).show());
	}

	public void addItemToPocket(final String url, final Activity a) {
		// Counted as saved only when the answer's status is 1. A missing status reads as 0, and a
		// thrown call gives null, so both show the failure toast.
		SharingRequests.inBackground(() -> SharingRequests.call("POST", pocket("/v3/add") + "&access_token="
				+ SharingRequests.enc(preferences().getString(ACCESS_TOKEN, "")) + "&url=" + SharingRequests.enc(url)).optInt("status") == 1,
				ok -> Toast.makeText(a, ok != null && ok ? R.string.pocket_add_success : R.string.pocket_add_failed, Toast.LENGTH_SHORT).show());
	}

	/** @return the URL of the Pocket method, with the app's consumer key */
	private static String pocket(String method) throws Exception {
		// The method path comes before the query, so callers append their further parameters with
		// "&".
		return Settings.getPocketUrl() + method + "?consumer_key=" + SharingRequests.enc(Settings.getPocketConsumerKey());
	}
}
