package com.obvizo.v2.data.sharing;

import android.app.Activity;

import com.facebook.Session;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook login and likes of item URLs, through the Graph API at {@link Settings#getFacebookGraphUrl()}.
 */
public class FacebookSharer {

	private static final String TAG = FacebookSharer.class.getSimpleName();
	private static final String PUBLISH = "publish_actions";

	public interface FacebookSharerListener {
		void updateUIAfterFacebookLogin();
	}

	/** Hears the like counts, the liked flags and the outcome of a like or unlike. */
	public interface FacebookSharerLikesListener {
		void updateNbLikes(List<Integer> likes);

		void updateLikedItems(List<Boolean> areLiked);

		void onLikeSuccess();

		void onLikeError();

		void onUnlikeSuccess();

		void onUnlikeError();
	}

	private static FacebookSharer sInstance;

	public static synchronized FacebookSharer getInstance() {
		if (sInstance == null) sInstance = new FacebookSharer();
		return sInstance;
	}

	public boolean isLoggedOnFacebook() {
		Session s = Session.getActiveSession();
		return s != null && s.isOpened();
	}

	/** Logs in asking to publish; the listener hears it once logged in. */
	public void doLoginFacebookUsingSharerStatusCallback(Activity a, final FacebookSharerListener l) {
		// The OAuth path is built on the Graph URL from settings, and the publish right is asked
		// for at login.
		Session.openActiveSession(a, graph("/oauth/access_token"), Arrays.asList(PUBLISH), new Session.StatusCallback() {
			@Override
			public void call(Session session, Exception exception) {
				// A failed or closed session is only logged. The listener hears nothing then, so
				// callers must not wait for an answer.
				if (session.isOpened()) l.updateUIAfterFacebookLogin();
				else GBLog.w(TAG, "Facebook login failed: " + exception);
			}
		});
	}

	/** A login that came back without the right to publish likes is dropped, to be asked again. */
	public void checkForPermissions() {
		Session s = Session.getActiveSession();
		// Requires an active session, e.g. check isLoggedOnFacebook() first.
		if (!s.getPermissions().contains(PUBLISH)) {
			GBLog.w(TAG, "No " + PUBLISH + " permission: logging out");
			s.closeAndClearTokenInformation();
		}
	}

	public void doLike(Activity a, final String url, final FacebookSharerLikesListener l) {
		// The like counts as done only when the reply has an id. A null result, which the check
		// allows, is taken as an error.
		SharingRequests.inBackground(() -> SharingRequests.call("POST", graph("/me/og.likes") + "?access_token=" + token() + "&object=" + SharingRequests.enc(url)).has("id"),
				ok -> { if (ok != null && ok) l.onLikeSuccess(); else l.onLikeError(); });
	}

	public void doUnlike(Activity a, final String url, final FacebookSharerLikesListener l) {
		SharingRequests.inBackground(() -> {
			// The like id comes from fetching all of the user's likes. A URL that is not liked
			// gives onUnlikeError without any DELETE.
			String id = likes().get(url);
			return id != null && SharingRequests.call("DELETE", graph("/" + SharingRequests.enc(id)) + "?access_token=" + token()).optBoolean("success");
		}, ok -> { if (ok != null && ok) l.onUnlikeSuccess(); else l.onUnlikeError(); });
	}

	/**
	 * Answers the number of likes of each URL, in their order (an empty list when it failed); an
	 * empty URL is not asked and gets -1, unknown.
	 */
	public void getNbLikesOnUrl(final ArrayList<String> urls, final FacebookSharerLikesListener l) {
		SharingRequests.inBackground(() -> {
			StringBuilder ids = new StringBuilder();
			// Non-empty URLs are joined with commas, e.g. "a,b" for ["a", "", "b"].
			for (String url : urls) if (!url.isEmpty()) ids.append(ids.length() == 0 ? "" : ",").append(SharingRequests.enc(url));
			JSONObject o = SharingRequests.call("GET", graph("/") + "?ids=" + ids);
			List<Integer> counts = new ArrayList<Integer>();
			// The reply is keyed by the raw URL. One URL missing from it throws and fails the
			// whole list, not just that entry.
			for (String url : urls) counts.add(url.isEmpty() ? -1 : o.getJSONObject(url).getInt("likes"));
			return counts;
		}, counts -> l.updateNbLikes(counts != null ? counts : new ArrayList<Integer>()));
	}

	/** Answers whether the user likes each URL, in their order (an empty list when it failed). */
	public void getAreLikesItems(final ArrayList<String> urls, final FacebookSharerLikesListener l) {
		SharingRequests.inBackground(() -> {
			Map<String, String> liked = likes();
			List<Boolean> flags = new ArrayList<Boolean>();
			// Compared as exact strings, so a URL that differs only by a trailing slash counts as
			// not liked.
			for (String url : urls) flags.add(liked.containsKey(url));
			return flags;
		}, flags -> l.updateLikedItems(flags != null ? flags : new ArrayList<Boolean>()));
	}

	/** @return the like id of each URL the user likes */
	private Map<String, String> likes() throws Exception {
		JSONArray data = SharingRequests.call("GET", graph("/me/og.likes") + "?access_token=" + token()).getJSONArray("data");
		Map<String, String> liked = new HashMap<String, String>();
		// When one URL appears twice, the id read last is kept.
		for (int i = 0; i < data.length(); i++) liked.put(data.getJSONObject(i).getString("url"), data.getJSONObject(i).getString("id"));
		return liked;
	}

	private static String token() throws Exception {
		// Requires an active session. The token is passed through enc before it goes into the
		// query string.
		return SharingRequests.enc(Session.getActiveSession().getAccessToken());
	}

	private static String graph(String path) {
		return Settings.getFacebookGraphUrl() + path;
	}
}
