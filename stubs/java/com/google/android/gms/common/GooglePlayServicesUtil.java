/*
 * Stand-in for Google Play services' availability check (play-services-base's
 * GooglePlayServicesUtil), part of the GCM stand-in. Only the member the app calls: the stand-in
 * services are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
