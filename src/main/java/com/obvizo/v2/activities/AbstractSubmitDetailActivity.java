package com.obvizo.v2.activities;

import android.app.Activity;

/**
 * Base of the screens that submit content; only its log tag is used in this app.
 */
public abstract class AbstractSubmitDetailActivity extends Activity {
	/**
	 * The simple class name, used only as a log tag.
	 */
	public static final String TAG = AbstractSubmitDetailActivity.class.getSimpleName();
}
