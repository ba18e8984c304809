package com.obvizo.v2.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * The adapter a PinterestLikeListView gives its list: the header views first, one a row, then
 * the wrapped adapter's items laid out side by side, a given number of columns a row. It tells
 * the list when the wrapped adapter changes.
 */
public class HeaderViewListAdapter extends BaseAdapter implements WrapperListAdapter {

	private final List<View> mHeaders;
	private final ListAdapter mAdapter;
	private final int mColumns;

	public HeaderViewListAdapter(List<View> headers, ListAdapter adapter, int columns) {
		mHeaders = headers;
		mAdapter = adapter;
		mColumns = columns;
		// Changes in the wrapped adapter are passed on, so the list rebuilds its rows.
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return mAdapter;
	}

	@Override
	public int getCount() {
		// Rows round up, for example 2 headers, 7 items and 3 columns give 2 + 3 = 5 rows.
		// mColumns must be at least 1.
		return mHeaders.size() + (mAdapter.getCount() + mColumns - 1) / mColumns;
	}

	@Override
	public Object getItem(int position) {
		// A row stands for its first item, for example row 4 of the example holds items 6 to 8 and
		// returns item 6.
		return position < mHeaders.size() ? null : mAdapter.getItem((position - mHeaders.size()) * mColumns);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/** The cells take their own clicks, so the list selects no row. */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers are not recycled, so the list never passes a header as convertView to an item
		// row.
		return position < mHeaders.size() ? IGNORE_ITEM_VIEW_TYPE : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mHeaders.size()) {
			return mHeaders.get(position);
		}
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(parent.getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
		}
		// For example, with 2 headers and 3 columns, row 3 starts at item 3.
		int first = (position - mHeaders.size()) * mColumns;
		for (int i = 0; i < mColumns; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			// The old cell at this column is handed back to the wrapped adapter for reuse.
			View cell = (first + i < mAdapter.getCount()) ? mAdapter.getView(first + i, old, row) : null;
			if (cell == null) {
				// Past the last item an empty view fills the column, so the last row's cells keep
				// the same width as full rows.
				cell = new View(parent.getContext());
			}
			if (cell != old) {
				if (old != null) row.removeViewAt(i);
				// A view can have only one parent, so it is first taken out of its previous row.
				if (cell.getParent() != null) ((ViewGroup) cell.getParent()).removeView(cell);
				// Width 0 with weight 1 shares the row equally among the columns.
				row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		return row;
	}
}
