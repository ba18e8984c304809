package com.obvizo.v2.views;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.v2.R;

/**
 * The article detail toolbar as the column of a sliding menu, one button a row.
 */
public class ArticleDetailToolbarSwipe extends ArticleDetailToolbarUp {

    public ArticleDetailToolbarSwipe(Context context) {
        super(context);
        // Vertical, so each button gets a row of its own.
        setOrientation(VERTICAL);
    }

    @Override
    protected LayoutParams itemLayoutParams() {
        // Replaces the even width split: each row is full width and one toolbar height tall.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.toolbar_height));
    }
}
