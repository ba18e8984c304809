// Stand-in for Play services maps' LatLng (plain own code, members the app uses).
package com.google.android.gms.maps.model;

/** A point on the earth in degrees. */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
