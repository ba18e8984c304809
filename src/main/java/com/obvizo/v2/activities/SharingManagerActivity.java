/*
 * Builds a plain-text share Intent, logs a Share event for the section and item, and opens the
 * system chooser.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;

/**
 * Shares an item: sends its text and URL through the system's share chooser.
 */
public class SharingManagerActivity extends Activity {

    public static void startActivity(Activity from, int sectionIndex, String text, String url, String itemId) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, text);
        // Text "Hi" and URL "u" give "Hi\nu"; with null text, only the URL is sent.
        send.putExtra(Intent.EXTRA_TEXT, text == null ? url : text + "\n" + url);
        GBApplication.mStatsManager.trackEvent("Share", Settings.getGbsettingsSectionsId(sectionIndex), itemId);
        from.startActivity(Intent.createChooser(send, null));
    }
}
