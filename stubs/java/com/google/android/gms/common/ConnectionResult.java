/*
 * Stand-in for Google Play services' ConnectionResult codes, part of the GCM stand-in. Only the
 * code the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
