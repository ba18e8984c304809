package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;

/**
 * The in-app browser: a web view that loads the page of the "url" extra and follows its links;
 * back goes back through the pages it has shown, then leaves.
 */
public class CustomBrowserActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // JavaScript is enabled so that script-driven pages work; links stay in this web view
        // through CustomWebViewClient.
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        setContentView(mWebView);
        // When the activity is recreated, the saved state brings back the page and its history, so
        // back still steps through the earlier pages.
        if (savedInstanceState == null) mWebView.loadUrl(getIntent().getStringExtra("url"));
        else mWebView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWebView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back moves through the web history first and leaves the screen only when there is none
        // left.
        if (mWebView.canGoBack()) mWebView.goBack();
        else super.onBackPressed();
    }
}
