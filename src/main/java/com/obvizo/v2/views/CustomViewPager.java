package com.obvizo.v2.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support ViewPager as the app's layouts declare it.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Inflation constructor: the layouts' XML attributes pass straight to ViewPager.
     */
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
