/*
 * Adapts a PhotoListPinterest fragment's photos to ImageView cells. Each cell is framed once when
 * created. On each bind it is cleared, given a click that calls the fragment's clickPhoto for its
 * position, and handed to DataManager to load the photo's image.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photos.PhotoListPinterest;
import com.obvizo.v2.models.GBPhoto;

/**
 * The photos of the grid: one picture a cell, framed in the section's border colour; a tap opens
 * the photo's detail.
 */
public class PhotoListPinterestAdapter extends BaseAdapter {

	private final PhotoListPinterest mFragment;
	private final int mSectionIndex;

	public PhotoListPinterestAdapter(PhotoListPinterest fragment, int sectionIndex) {
		mFragment = fragment;
		mSectionIndex = sectionIndex;
	}

	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView cell;
		if (convertView instanceof ImageView) {
			cell = (ImageView) convertView;
		} else {
			cell = new ImageView(parent.getContext());
			cell.setAdjustViewBounds(true);
			cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The minimum height gives an empty cell a size while its image loads.
			cell.setMinimumHeight(parent.getResources().getDimensionPixelSize(R.dimen.photo_cell_min_height));
			int b = parent.getResources().getDimensionPixelSize(R.dimen.cell_border_width);
			// Padding by the border width lets the background colour show as a frame around the
			// image.
			cell.setPadding(b, b, b, b);
			cell.setBackgroundColor(Settings.getGbsettingsSectionsBordercolor(mSectionIndex));
		}
		// Clearing stops a reused cell from showing its last photo. loadItemImage tags the view
		// with the new URL, so a late answer for the old URL is dropped.
		cell.setImageDrawable(null);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFragment.clickPhoto(position);
			}
		});
		GBPhoto photo = mFragment.getmListItems().get(position);
		DataManager.instance().loadItemImage(photo.getPhotoImage().getUrl(), cell, null);
		return cell;
	}
}
