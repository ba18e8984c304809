// Stand-in for Play services maps' SupportMapFragment (plain own code, members the app uses).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A support fragment showing a map; getMap() gives it once the fragment's view exists. */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap = new GoogleMap(getActivity());
		// A map fills its container.
		View v = mMap.getView();
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return v;
	}

	@Override
	public void onDestroyView() {
		mMap = null;
		super.onDestroyView();
	}

	/** @return the map, or null before the view is made */
	public GoogleMap getMap() {
		return mMap;
	}
}
