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
		super.initUI(a, sectionIndex, l);
		addItem(CommonToolbarItem.Type.SHARE);
		addItem(CommonToolbarItem.Type.COMMENT);
		addItem(CommonToolbarItem.Type.FAVORITE);
	}
}
