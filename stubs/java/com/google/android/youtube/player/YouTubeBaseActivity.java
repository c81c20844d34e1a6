/*
 * Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, which no registry
 * serves): the activity that hosts a YouTubePlayerView. Only the members the app uses.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
