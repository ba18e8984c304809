package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.v2.R;

/**
 * The article detail toolbar as the column of a sliding menu, one button a row.
 */
public class ArticleDetailToolbarSwipe extends ArticleDetailToolbarUp {

    public ArticleDetailToolbarSwipe(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void initUI(Activity activity, int sectionIndex, CommonToolbarListener listener) {
        super.initUI(activity, sectionIndex, listener);
        int height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }
}
