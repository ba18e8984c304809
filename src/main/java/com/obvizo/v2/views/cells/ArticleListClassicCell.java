package com.obvizo.v2.views.cells;

import android.content.Context;

/**
 * The classic article row: the common cell frame, which the photo grid tells apart from its own
 * cells.
 */
public class ArticleListClassicCell extends CommonCell {

	/**
	 * Adds nothing; the grid tells it apart by its type.
	 */
	public ArticleListClassicCell(Context context) {
		super(context);
	}
}
