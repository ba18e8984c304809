package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;

/**
 * The photo detail's toolbar, in the navbar: share, comment (with the photo's comment count) and
 * favourite.
 */
public class PhotoDetailToolbarUp extends AbstractToolbar {

	public PhotoDetailToolbarUp(Context c) {
		super(c);
	}

	@Override
	public void initUI(Activity a, int sectionIndex, CommonToolbarListener l) {
		// The base setup must run first; the items are then added in this order.
		super.initUI(a, sectionIndex, l);
		// The order here is the order of the buttons in the navbar: share, comment, favourite.
		for (CommonToolbarItem.Type type : new CommonToolbarItem.Type[] {CommonToolbarItem.Type.SHARE, CommonToolbarItem.Type.COMMENT, CommonToolbarItem.Type.FAVORITE}) {
			addItem(type);
		}
	}

	/** Each button as wide as its word, so the title keeps the rest of the navbar. */
	@Override
	protected LayoutParams itemLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
