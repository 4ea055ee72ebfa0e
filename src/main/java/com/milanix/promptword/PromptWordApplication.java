/*
 * Wraps the base context through LocaleHelper before the app starts and registers its activity
 * callbacks, so each activity passes through LocaleHelper too. A static reference to this
 * Application serves global context lookups.
 */
package com.milanix.promptword;

import android.app.Application;
import android.content.Context;

import com.milanix.promptword.util.LocaleHelper;

public class PromptWordApplication extends Application {
	private static Application instance;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleHelper.wrapContext(base));
	}

	/**
	 * instance is set in onCreate, so calling this before then throws a NullPointerException.
	 */
	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Application getApp() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(LocaleHelper.activityCallbacks);
	}

}
