package com.renrador.smandroid.data.factory;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import roboguice.util.Ln;

/**
 * Device location fixes for {@link SMGeoLocationFactory}: the last known fix of the enabled
 * providers, and updates from them handed to a {@link LocationResult}.
 */
public class MyLocation {

    private static final long MIN_TIME_MILLIS = 60 * 1000L;
    private static final float MIN_DISTANCE_METRES = 100f;

    /**
     * Receives each new fix.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Hands the last known fix to the result, then each update of the enabled providers.
     */
    public void init(Context ctx, final LocationResult result) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        result.gotLocation(getLocation(ctx));
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                result.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METRES, listener, Looper.getMainLooper());
            } catch (SecurityException e) {
                Ln.w(e, "No location permission for provider %s", provider);
            }
        }
    }

    /**
     * @return the newest last known fix of the enabled providers, or null
     */
    public static Location getLocation(Context ctx) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    Ln.w(e, "No location permission for provider %s", provider);
                }
            }
        }
        return best;
    }
}
