// Stand-in for Play services maps' GoogleMap (plain own code, members the app uses): keeps its
// markers and camera, draws one dot a marker on its view and calls its listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map on a plain projection (256 px cover 360 degrees at zoom 0): each marker is a dot placed
 * from the camera, the open info window a bubble over its marker that reports taps.
 */
public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final Surface mView;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<View> mDots = new ArrayList<View>();
	private final TextView mInfoWindow;
	private Marker mInfoWindowMarker;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnCameraChangeListener mCameraChangeListener;

	GoogleMap(Context c) {
		mView = new Surface(c);
		mInfoWindow = new TextView(c);
		mInfoWindow.setBackgroundColor(Color.WHITE);
		mInfoWindow.setTextColor(Color.BLACK);
		mInfoWindow.setVisibility(View.GONE);
		mInfoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null && mInfoWindowMarker != null) {
					mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
				}
			}
		});
		mView.addView(mInfoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	View getView() {
		return mView;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker[] marker = new Marker[1];
		marker[0] = new Marker(options, new Runnable() {
			@Override
			public void run() {
				showInfoWindow(marker[0]);
			}
		});
		mMarkers.add(marker[0]);
		View dot = new View(mView.getContext());
		ShapeDrawable d = new ShapeDrawable(new OvalShape());
		d.getPaint().setColor(Color.RED);
		dot.setBackground(d);
		dot.setContentDescription(options.getTitle());
		int size = (int) (12 * mView.getResources().getDisplayMetrics().density);
		// Dots go under the info window, the last child.
		mView.addView(dot, mView.getChildCount() - 1, new FrameLayout.LayoutParams(size, size));
		mDots.add(dot);
		// The new child asks for a layout, which places the dots.
		return marker[0];
	}

	/** Removes every marker and the open info window. */
	public void clear() {
		for (View dot : mDots) {
			mView.removeView(dot);
		}
		mDots.clear();
		mMarkers.clear();
		mInfoWindowMarker = null;
		mInfoWindow.setVisibility(View.GONE);
	}

	private void showInfoWindow(Marker shown) {
		mInfoWindowMarker = shown;
		mInfoWindow.setText(shown.getTitle() + (shown.getSnippet() != null ? "\n" + shown.getSnippet() : ""));
		mInfoWindow.setVisibility(View.VISIBLE);
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	/** A listener set on a laid-out map hears the current camera; otherwise it hears it at layout. */
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
		if (listener != null && mView.getWidth() > 0) {
			postCameraChange();
		}
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.apply(mView.getWidth(), mView.getHeight());
		placeDots();
		postCameraChange();
	}

	private void postCameraChange() {
		mView.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraChangeListener != null) {
					mCameraChangeListener.onCameraChange(mCamera);
				}
			}
		});
	}

	/** Puts each dot (and the open info window above its marker) where the camera shows it. */
	private void placeDots() {
		double pxPerDegree = 256 * Math.pow(2, mCamera.zoom) / 360;
		for (int i = 0; i < mDots.size(); i++) {
			View dot = mDots.get(i);
			LatLng p = mMarkers.get(i).getPosition();
			float x = (float) (mView.getWidth() / 2 + (p.longitude - mCamera.target.longitude) * pxPerDegree);
			float y = (float) (mView.getHeight() / 2 - (p.latitude - mCamera.target.latitude) * pxPerDegree);
			int half = dot.getLayoutParams().width / 2;
			dot.setTranslationX(x - half);
			dot.setTranslationY(y - half);
			if (mInfoWindowMarker != null && mMarkers.get(i) == mInfoWindowMarker) {
				mInfoWindow.setTranslationX(x - half);
				mInfoWindow.setTranslationY(y - half - mInfoWindow.getHeight());
			}
		}
	}

	/** The map's view: light ground; dots are placed at each layout; a new size changes the camera. */
	private class Surface extends FrameLayout {

		Surface(Context c) {
			super(c);
			setBackgroundColor(0xFFE8F0D8);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0) {
				postCameraChange();
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			placeDots();
		}
	}
}
