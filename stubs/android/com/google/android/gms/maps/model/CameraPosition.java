// Stand-in for Play services maps' CameraPosition (plain own code, members the app uses).
package com.google.android.gms.maps.model;

/** Where the camera looks: its centre and zoom level (256 px cover the whole earth at zoom 0). */
public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
