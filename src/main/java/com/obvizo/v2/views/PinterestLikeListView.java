package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvizo.v2.adapters.HeaderViewListAdapter;

import java.util.ArrayList;

/**
 * A list of photos laid out in columns, under header views. It keeps its header views itself and
 * wraps the adapter it is given in a HeaderViewListAdapter, which getAdapter() returns.
 */
public class PinterestLikeListView extends ListView {

	private static final int COLUMNS = 2;

	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private HeaderViewListAdapter mAdapter;

	public PinterestLikeListView(Context context) {
		super(context);
	}

	public PinterestLikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinterestLikeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Each call wraps the new adapter around the same header list, so headers added earlier
		// stay; COLUMNS is handed to the wrapper.
		mAdapter = new HeaderViewListAdapter(mHeaders, adapter, COLUMNS);
		super.setAdapter(mAdapter);
	}

	@Override
	public void addHeaderView(View v) {
		// Headers are kept here, not by ListView; before setAdapter there is no wrapper to notify.
		mHeaders.add(v);
		if (mAdapter != null) mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean removeHeaderView(View v) {
		boolean removed = mHeaders.remove(v);
		// Notifies only on a real removal; an unknown view returns false and changes nothing.
		if (removed && mAdapter != null) mAdapter.notifyDataSetChanged();
		return removed;
	}

	/** Scrolls back to the first header. */
	public void resetToTop() {
		// Position 0 of the wrapping adapter.
		setSelection(0);
	}
}
