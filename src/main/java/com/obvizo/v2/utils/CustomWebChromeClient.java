package com.obvizo.v2.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the app's web views: sends the page's console messages to the log.
 */
public class CustomWebChromeClient extends WebChromeClient {

    private static final String TAG = CustomWebChromeClient.class.getSimpleName();

    @Override
    public boolean onConsoleMessage(ConsoleMessage m) {
        GBLog.d(TAG, m.sourceId() + ":" + m.lineNumber() + " " + m.message());
        // Returning true marks the message as handled, so the web view does not log it a second
        // time.
        return true;
    }
}
