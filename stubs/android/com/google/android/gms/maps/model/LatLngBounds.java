// Stand-in for Play services maps' LatLngBounds (plain own code, members the app uses).
package com.google.android.gms.maps.model;

/** The box between a south-west and a north-east corner. */
public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
