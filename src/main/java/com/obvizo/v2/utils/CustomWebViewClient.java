package com.obvizo.v2.utils;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the app's detail pages: logs load errors; screens override page events.
 */
public class CustomWebViewClient extends WebViewClient {

    private static final String TAG = CustomWebViewClient.class.getSimpleName();

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This request-and-error form of the callback exists from API 23; older systems call the
        // errorCode form instead.
        GBLog.w(TAG, "Cannot load " + request.getUrl() + ": " + error.getDescription());
    }
}
