package com.obvizo.v2.views;

/**
 * Holds the callback that a scrolling view tells its vertical scroll to.
 */
public class ObservableWebView {

    /**
     * Told each vertical scroll step, old and new offsets in pixels.
     */
    public interface OnScrollChangedCallback {
        /**
         * Offsets in pixels, old first; newY smaller than oldY means the view scrolled back toward
         * its top.
         */
        void onScroll(int oldY, int newY);
    }
}
