/*
 * A ScrollView that passes each vertical scroll change to one optional callback, old offset first
 * and new second; horizontal offsets are dropped.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that reports its vertical scroll to an {@link ObservableWebView.OnScrollChangedCallback}.
 */
public class ObservableScrollView extends ScrollView {

    private ObservableWebView.OnScrollChangedCallback mCallback;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, or after setting null, scroll changes are simply not reported.
        if (mCallback != null) mCallback.onScroll(oldt, t);
    }
}
