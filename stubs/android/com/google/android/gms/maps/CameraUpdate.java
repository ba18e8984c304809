// Stand-in for Play services maps' CameraUpdate (plain own code, members the app uses).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a point and zoom, or fitting a box in the map with a padding. */
public class CameraUpdate {

	private final CameraPosition mPosition;
	private final LatLngBounds mBounds;
	private final int mPadding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		mPosition = position;
		mBounds = bounds;
		mPadding = padding;
	}

	/** @return the camera after the move on a map of width x height pixels */
	CameraPosition apply(int width, int height) {
		if (mBounds == null) {
			return mPosition;
		}
		if (width <= 0 || height <= 0) {
			throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
		}
		LatLng sw = mBounds.southwest;
		LatLng ne = mBounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		double spanX = Math.max(ne.longitude - sw.longitude, 1e-9);
		double spanY = Math.max(ne.latitude - sw.latitude, 1e-9);
		double pxPerDegree = Math.min((width - 2 * mPadding) / spanX, (height - 2 * mPadding) / spanY);
		float zoom = (float) (Math.log(Math.max(pxPerDegree, 1e-9) * 360 / 256) / Math.log(2));
		return new CameraPosition(centre, zoom);
	}
}
