/*
 * Shows a section's places on an embedded map, framed by settings-driven colours and borders under
 * a navbar. onCreateView adds a child ListMapFragment, tagged and placed with this fragment's
 * hashCode, and refreshPlaces later fills mPlacesList, which that child reads straight from its
 * parent to draw markers and frame the camera. Swipe-menu and sliding-panel callbacks from the
 * host swap the map for a progress bar while the menu or panel is open or moving. onDestroyView
 * detaches this fragment from the host activity's swipe callbacks.
 */
package com.obvizo.v2.fragments.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.activities.LittleSwipeActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.SwipeLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapSingleClassic extends SimpleNavbarFragment implements
		SwipeLayout.SwipeAnimationListener, SlidingPaneLayout.PanelSlideListener {

	private static final String TAG = MapSingle.class.getSimpleName();

	private ArrayList<GBMaps> mPlacesList;
	private MapsNewClassic.MapsListListener mListener;

	private ProgressBar mapProgress;

	private RelativeLayout borderContainer;
	
	private boolean mMapShowBackButton;

	public MapSingleClassic() {
		super(0, -1);
	}

	/** The index and the back-button flag go into the arguments, which onCreate reads. */
	public MapSingleClassic(int index, MapsNewClassic.MapsListListener listener, boolean showBackButton) {
		super(index, -1);
		mListener = listener;
		mMapShowBackButton = showBackButton;
		Bundle args = new Bundle();
		args.putInt("sectionIndex", index);
		args.putBoolean("showBackButton", showBackButton);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionIndex = getArguments().getInt("sectionIndex");
		mMapShowBackButton = getArguments().getBoolean("showBackButton");
	}

	/** The pager hands its pages the listener again when the framework has re-created them. */
	public void setListener(MapsNewClassic.MapsListListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		mPlacesList = new ArrayList<GBMaps>();

		int dimenHeight = getResources().getDimensionPixelOffset(
				R.dimen.navbar_height);
		// Top padding equal to the navbar height keeps the inflated map layout below the navbar.
		getContentView().setPadding(0, dimenHeight, 0, 0);
		inflater.inflate(R.layout.map_fragment, getContentView());
		mapProgress = (ProgressBar) v.findViewById(R.id.map_progress);

		borderContainer = ((RelativeLayout) v
				.findViewById(R.id.border_container));
		borderContainer.setBackgroundColor(UiUtils.addOpacity(
				Settings.getGbsettingsSectionsListbackgroundcolor(mSectionIndex),
				Settings.getGbsettingsSectionsListbackgroundopacity(mSectionIndex)));
		
		if (mMapShowBackButton){
			showBackButton(true);
		}
		
		// The right navbar button asks the listener to switch between map and list; with no
		// listener set, a tap does nothing.
		mNavbar.addRightButton(CommonNavbarButton.createAddCalendarButton(
				getActivity(), mSectionIndex), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.toggleMapAndList();
				}
			}
		});
		
		addMap(borderContainer);

		int borderColor = Settings
				.getGbsettingsSectionsBordercolor(mSectionIndex);

		v.findViewById(R.id.cell_border_top)
				.setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_left)
				.setBackgroundColor(borderColor);
		v.findViewById(R.id.cell_border_right).setBackgroundColor(
				borderColor);
		v.findViewById(R.id.cell_border_bottom).setBackgroundColor(
				borderColor);

		// Inside either swipe activity the progress bar starts visible and the swipe callbacks
		// decide when the map container shows; elsewhere the map is shown at once.
		if (getActivity() instanceof SwipeActivity) {
			mapProgress.setVisibility(View.VISIBLE);
			((SwipeActivity) getActivity())
					.setSwipeAnimationListener(this);
		} else if (getActivity() instanceof LittleSwipeActivity) {
			mapProgress.setVisibility(View.VISIBLE);
			((LittleSwipeActivity) getActivity())
					.setLittleSwipeAnimationListener(this);
		} else {
			mapProgress.setVisibility(View.INVISIBLE);
			borderContainer.setVisibility(View.VISIBLE);
		}

		return v;
	}

	public void refreshPlaces(ArrayList<GBMaps> places) {
		// The list is replaced, not appended to, and the child map fragment reads this same list;
		// it is created in onCreateView, so this must be called after the view exists.
		mPlacesList.clear();
		mPlacesList.addAll(places);
		refreshMap();
	}

	private void refreshMap() {

		try {

			// The tag matches the one used in addMap; if the child isn't found or fails, the
			// exception is only logged and no markers change.
			ListMapFragment mapFragment = (ListMapFragment) getChildFragmentManager()
					.findFragmentByTag("map" + hashCode());

			mapFragment.refreshMapPoints();

		} catch (Exception e) {
			GBLog.e(TAG, "Refreshing map PROBLEM", e);
		}
	}

	private void addMap(final RelativeLayout mapContainer) {
		// The container gets this fragment's hashCode as its id so the child transaction has a
		// target, and the same number in the tag lets refreshMap find the child again.
		mapContainer.setId(hashCode());
		SupportMapFragment mapFragment = new ListMapFragment();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(mapContainer.getId(), mapFragment, "map" + hashCode());
		ft.commit();
	}

	/** The activity stops telling this fragment of slides once its view is gone. */
	@Override
	public void onDestroyView() {
		if (getActivity() instanceof SwipeActivity) {
			((SwipeActivity) getActivity()).setSwipeAnimationListener(null);
		} else if (getActivity() instanceof LittleSwipeActivity) {
			((LittleSwipeActivity) getActivity()).setLittleSwipeAnimationListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onSwipeAnimationStart(boolean isMenuCurrentlyOpen) {
		// While the menu slides, the map container is hidden behind the progress bar, whatever the
		// menu's state.
		mapProgress.setVisibility(View.VISIBLE);
		borderContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onSwipeAnimationEnd(boolean isCurrentlyOpen) {
		// An open menu keeps the progress bar up and the map hidden; a closed one shows the map.
		mapProgress
				.setVisibility(isCurrentlyOpen ? View.VISIBLE : View.INVISIBLE);
		borderContainer.setVisibility(isCurrentlyOpen ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * Map fragment
	 */
	public static class ListMapFragment extends SupportMapFragment {

		private GoogleMap mMap;
		/**
		 * The bounds start inverted (minimum 180, maximum -180), so the first point sets all four.
		 * Each refresh starts them inverted again, so the box holds the current places only.
		 */
		private float latMin = 180;
		private float lgMin = 180;
		private float latMax = -180;
		private float lgMax = -180;

		@Override
		public void onResume() {
			// getMap can be null here; then no markers are drawn and no info-window listener is
			// set.
			mMap = this.getMap();
			if (mMap != null) {
				GBLog.d(TAG, "OnResume refresh");
				refreshMapPoints();
				mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Tapping a marker's info window opens a directions URL built from that
						// marker's position.
						final String addr = "http://maps.google.com/maps?daddr="
								+ marker.getPosition().latitude + ","
								+ marker.getPosition().longitude;
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse(addr));
						startActivity(intent);
					}
				});
			} else {
				GBLog.w(TAG, "Map is null");
			}
			super.onResume();
		}

		private void setMaxAndMinLatAndLg(float latitude, float longitude) {
			// Each call widens the box to take in one point, e.g. after (10, 20) then (12, 15) it
			// spans latitude 10 to 12 and longitude 15 to 20.
			latMax = Math.max(latitude, latMax);
			latMin = Math.min(latitude, latMin);
			lgMax = Math.max(longitude, lgMax);
			lgMin = Math.min(longitude, lgMin);
		}

		public void refreshMapPoints() {

			// The places are the parent fragment's; the markers of an earlier refresh are cleared.
			ArrayList<GBMaps> places = ((MapSingleClassic) getParentFragment()).mPlacesList;
			// With no map or an empty list, nothing is cleared, so markers from an earlier refresh
			// stay on the map.
			if (mMap != null && places != null && places.size() != 0) {
				mMap.clear();
				latMin = lgMin = 180;
				latMax = lgMax = -180;

				String address;
				String subtitle;
				LatLng POI;
				float longitude;
				float latitude;

				final int nbPoints = places.size();

				for (int pos = 0; pos < nbPoints; pos++) {

					GBMaps place = places.get(pos);
					longitude = place.getLongitude();
					latitude = place.getLatitude();
					address = place.getAddress();
					subtitle = place.getSubtitle();

					POI = new LatLng(latitude, longitude);
					Marker marker = mMap.addMarker(new MarkerOptions()
							.position(POI).title(address).snippet(subtitle));
					// Each marker opens its info window as soon as it is added, showing the
					// address as title and the subtitle as snippet.
					marker.showInfoWindow();
					setMaxAndMinLatAndLg(latitude, longitude);
				}

				final LatLngBounds latLngBounds = new LatLngBounds(new LatLng(
						latMin, lgMin), new LatLng(latMax, lgMax));

				GBLog.d(TAG, "mins: " + String.valueOf(latMin) + " "
						+ String.valueOf(lgMin) + " maxs: "
						+ String.valueOf(latMax) + " " + String.valueOf(lgMax));

				// The camera move waits for the next camera change, and the listener then removes
				// itself so later user moves are not overridden.
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						// Several places are fitted into the bounds with 70 pixels of padding; a
						// single place is centred at zoom 17 because its min and max are equal,
						// e.g. one place at (10, 20) leaves latMax 10 and lgMax 20.
						if (nbPoints > 1) {
							mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
									latLngBounds, 70));
						} else {
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(new LatLng(latMax, lgMax),
											17f));
						}
						mMap.setOnCameraChangeListener(null);
					}
				});
			} else {
				GBLog.w(TAG, "Map is null or no places to draw");
			}
		}
	}

	@Override
	public void onPanelClosed(View panel) {
		// A closed sliding panel is treated like a closed swipe menu, which shows the map.
		onSwipeAnimationEnd(false);
	}

	@Override
	public void onPanelOpened(View panel) {
		onSwipeAnimationEnd(true);
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// Any panel movement hides the map, as the start of a swipe does.
		onSwipeAnimationStart(false);
	}
}
