// Stand-in for Play services maps' MarkerOptions (plain own code, members the app uses).
package com.google.android.gms.maps.model;

/** The place, title and snippet of a marker to add. */
public class MarkerOptions {

	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
