package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view that reports its vertical scroll to a callback.
 */
public class ObservableWebView extends WebView {

    /**
     * Told each vertical scroll step, old and new offsets in pixels.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int oldY, int newY);
    }

    private OnScrollChangedCallback mCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallback != null) mCallback.onScroll(oldt, t);
    }
}
