/*
 * Stand-in for the YouTube Android Player API: why a player could not be initialised. Only the
 * values the app names.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED
}
