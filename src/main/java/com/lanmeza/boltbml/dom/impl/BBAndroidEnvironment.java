/*
 * Android environment that stores string values in SharedPreferences opened from the given
 * Activity. The preferences handle is opened lazily and cached. The file name is PREFS_BBENV
 * alone, or PREFS_BBENV_ followed by the environment key when a key is set. Changing the key drops
 * the cache, so the next access opens the matching file. Child environments copy the activity and
 * the key, so they read and write the same file.
 */
package com.lanmeza.boltbml.dom.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanmeza.boltbml.api.BBApiRequestFactory;
import com.lanmeza.boltbml.config.BBConfigFactory;
import com.lanmeza.boltbml.dom.BBEnvironment;
import com.lanmeza.boltbml.view.factory.BBViewFactory;

import org.apache.commons.lang3.StringUtils;

public class BBAndroidEnvironment<RF extends BBApiRequestFactory> extends BBEnvironment<BBConfigFactory,BBViewFactory, RF> {

	private final Activity activity;

	// Keep a key so that we can store/retrive and arbitrary keys
	private String environmentKey;

	public BBAndroidEnvironment(Activity activity, BBConfigFactory confFac, BBViewFactory viewFac, RF apiRequestFactory, String previousStackEnvDataId, String proxyEnvDataId) {
		super(confFac, viewFac, apiRequestFactory, previousStackEnvDataId, proxyEnvDataId);
		this.activity = activity;
	}

	public BBAndroidEnvironment(BBAndroidEnvironment<RF> env) {
		super(env);
		this.activity = env.getActivity();
		this.environmentKey = env.getEnvironmentKey();
	}

	@Override
	public BBEnvironment<BBConfigFactory,BBViewFactory, RF> createChildEnvironment() {
		return new BBAndroidEnvironment<RF>(this);
	}

	public Activity getActivity() {
		return this.activity;
	}

	/**
	 * Cached preferences handle; it is null until first use and is reset to null by
	 * setEnvironmentKey.
	 */
	private SharedPreferences prefs;
	private SharedPreferences getPrefs() {
		String prefsKey = null;
		// Example: the key "abc" gives the file name "PREFS_BBENV_abc", and a null key gives
		// "PREFS_BBENV".
		if (getEnvironmentKey()!=null) {
			prefsKey = StringUtils.join(new String[]{PREFS_NAME, "_", getEnvironmentKey()});
		} else {
			prefsKey = PREFS_NAME;
		}
		// The name is built on every call but is only used when no handle is cached yet.
		return prefs!=null ? prefs : (prefs = activity.getSharedPreferences(prefsKey, Context.MODE_PRIVATE));
	}

	@Override
	@SuppressLint("NewApi")
	public void setStoredValue(String key, String value) {
		// commit writes synchronously on API levels before Gingerbread; apply, available from
		// Gingerbread on, writes asynchronously.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD)
			getPrefs().edit().putString(key, value).commit();
		else
			getPrefs().edit().putString(key, value).apply();
		invalidate();
	}

	@Override
	public String getStoredValue(String key) {
		// Returns null when the key has never been stored.
		return getPrefs().getString(key, null);
	}

	private static final String PREFS_NAME = "PREFS_BBENV";

	public String getEnvironmentKey() {
		return environmentKey;
	}

	public void setEnvironmentKey(String environmentKey) {
		this.environmentKey = environmentKey;
		// Clearing the handle makes getPrefs reopen under the new name instead of returning the
		// old file.
		this.prefs = null;
	}
}
