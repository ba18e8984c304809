// Stand-in for Play services maps' Marker (plain own code, members the app uses).
package com.google.android.gms.maps.model;

/** A marker on a map; its map shows its info window when asked. */
public class Marker {

	private final MarkerOptions mOptions;
	private final Runnable mShowInfoWindow;

	public Marker(MarkerOptions options, Runnable showInfoWindow) {
		mOptions = options;
		mShowInfoWindow = showInfoWindow;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}

	/** Opens this marker's info window, closing the one open before (a map shows one). */
	public void showInfoWindow() {
		mShowInfoWindow.run();
	}
}
