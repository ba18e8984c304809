/*
 * Shows one item's comments. startActivity packs the section index, comments URL and item title
 * into the Intent, and onCreate styles the screen and navbar for that section and asks DataManager
 * for the page at that URL. itemsRetrieved then copies the answer into mListComments, which the
 * adapter reads through getmListComments. DataManager posts its answer to the main thread, so
 * itemsRetrieved runs on the thread the adapter works on.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.obvizo.v2.R;
import com.obvizo.v2.adapters.CommentListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of an item, read from its comments URL, listed under the section's navbar titled
 * with the item's title.
 */
public class CommentListActivity extends Activity implements IDataManager.ItemsListener {

	/**
	 * Keys shared by startActivity and onCreate; both sides must use the same strings.
	 */
	private static final String SECTION_INDEX = "sectionIndex";
	private static final String COMMENTS_URL = "commentsUrl";
	private static final String ITEM_TITLE = "itemTitle";

	/** The list's first row: a spacer as tall as the navbar that lies over the list. */
	public View mFirstCell;

	private final List<GBItem> mListComments = new ArrayList<GBItem>();
	private CommentListClassicAdapter mAdapter;

	public static void startActivity(Activity from, int sectionIndex, String commentsUrl, String commentsPostUrl, String itemId,
			String itemTitle, String sectionId) {
		Intent i = new Intent(from, CommentListActivity.class);
		i.putExtra(SECTION_INDEX, sectionIndex);
		i.putExtra(COMMENTS_URL, commentsUrl);
		i.putExtra(ITEM_TITLE, itemTitle);
		from.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the screen falls back to section 0's colours and navbar.
		int sectionIndex = getIntent().getIntExtra(SECTION_INDEX, 0);
		setContentView(R.layout.comment_list_activity);
		findViewById(R.id.comments_root).setBackgroundColor(Settings.getGbsettingsSectionsBackgroundcolor(sectionIndex));

		CommonNavbar nb = (CommonNavbar) findViewById(R.id.navbar);
		nb.initUI(this, sectionIndex, -1);
		nb.getTitle().setText(getIntent().getStringExtra(ITEM_TITLE));
		nb.addLeftButton(CommonNavbarButton.createBackButton(this, sectionIndex), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mFirstCell = new View(this);
		// The adapter must exist before the fetch below, because itemsRetrieved calls
		// notifyDataSetChanged on it.
		mAdapter = new CommentListClassicAdapter(this, this, sectionIndex);
		((ListView) findViewById(R.id.comments_list)).setAdapter(mAdapter);

		// The comments are no section's items, so they are kept under no section (-1).
		DataManager.instance().getItems(this, getIntent().getStringExtra(COMMENTS_URL), -1, -1, false, false, true);
	}

	/**
	 * Returns the list itself, not a copy, so the adapter sees what itemsRetrieved last stored.
	 */
	public List<GBItem> getmListComments() {
		return mListComments;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Clearing first makes each answer replace the list rather than add to it.
		mListComments.clear();
		mListComments.addAll(container.items);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
	}
}
