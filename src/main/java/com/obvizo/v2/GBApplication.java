package com.obvizo.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.StatsManager;

/**
 * The application: loads the settings and languages, creates the stats manager and gives the
 * app's context and resources to code that has neither.
 */
public class GBApplication extends Application {

	private static GBApplication sInstance;

	public static StatsManager mStatsManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else in onCreate, so getAppContext and getAppResources already work
		// while the settings load.
		sInstance = this;
		Settings.getLang();
		mStatsManager = new StatsManager();
	}

	public static Context getAppContext() {
		// Valid only after onCreate has run; before that sInstance is null.
		return sInstance.getApplicationContext();
	}

	public static Resources getAppResources() {
		return sInstance.getResources();
	}
}
