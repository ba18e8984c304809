/*
 * Adapts a MapsListClassic fragment's places list to rows. Each row is a MapsListClassicCell,
 * styled once when created from the section's fonts, colours, separator and direction, then
 * refreshed on each bind with its place and the default thumbnail. The adapter keeps no copy of
 * the items and reads the fragment's list on every call.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.MapsListClassicCell;

/**
 * Rows of the places list: one MapsListClassicCell a place of the fragment's list, styled by the
 * section's settings, with the section's default thumbnail until the place's own one loads.
 */
public class MapsListClassicAdapter extends BaseAdapter {

	private final MapsListClassic mFragment;
	private final int mSectionIndex;

	public MapsListClassicAdapter(MapsListClassic fragment, int sectionIndex) {
		mFragment = fragment;
		mSectionIndex = sectionIndex;
	}

	@Override
	public int getCount() {
		// Count and rows follow the fragment's list, so notifyDataSetChanged must be called after
		// that list changes.
		return mFragment.getmListItems().size();
	}

	@Override
	public Object getItem(int position) {
		return mFragment.getmListItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MapsListClassicCell cell;
		// Only a view that is already a cell is reused; null or any other view gets a new cell.
		if (convertView instanceof MapsListClassicCell) {
			cell = (MapsListClassicCell) convertView;
		} else {
			// Styling happens only here, so a reused cell keeps the style it was built with. That
			// style is the same for every row of the section.
			int i = mSectionIndex;
			DataManager dm = DataManager.instance();
			cell = new MapsListClassicCell(parent.getContext());
			cell.initUI(parent.getContext(),
					dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(i)),
					Settings.getGbsettingsSectionsTitlefontSize(i), Settings.getGbsettingsSectionsTitlefontColor(i),
					dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(i)),
					Settings.getGbsettingsSectionsSubtitlefontSize(i), Settings.getGbsettingsSectionsSubtitlefontColor(i),
					UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(i), Settings.getGbsettingsSectionsListbackgroundopacity(i)),
					SettingsConstants.ThumbFormat.SQUARE, SettingsConstants.ThumbPosition.LEFT,
					Settings.getGbsettingsSectionsBordercolor(i), Settings.getGbsettingsSectionsSeparatortype(i),
					Settings.getGbsettingsSectionsSeparatorcolor(i), i, Settings.getGbsettingsSectionsIsrtl(i));
		}
		// Runs on every bind, new or reused, so the row shows this position's place.
		cell.refresh(mFragment.getmListItems().get(position),
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionIndex)));
		return cell;
	}
}
