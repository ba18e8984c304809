package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The article detail toolbar as a bar under the navbar, shown and hidden by the overflow button.
 */
public class ArticleDetailToolbarAndroid extends ArticleDetailToolbarUp {

    public ArticleDetailToolbarAndroid(Context context, AttributeSet attrs) {
        // Built only from layout XML; buttons and look are those of ArticleDetailToolbarUp.
        super(context, attrs);
    }
}
