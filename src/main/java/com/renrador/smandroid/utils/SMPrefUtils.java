/*
 * Reads and writes the channel email in the app's default shared preferences, returning an empty
 * string when none is stored.
 */
package com.renrador.smandroid.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Renrador shared preference utilities for Android.
 * 
 **/
public class SMPrefUtils
{
    private static final String CHANNEL_EMAIL_KEY = "channelEmail"; 

    public static String getChannelEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CHANNEL_EMAIL_KEY, "");
    }

    public static void setChannelEmail(Context context, String channelEmail) {
        // apply writes to disk in the background, but later reads see the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CHANNEL_EMAIL_KEY, channelEmail).apply();
    }

}
