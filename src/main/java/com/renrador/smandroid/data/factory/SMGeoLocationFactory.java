/*
 * Keeps the latest device location and answers whether a "lat,long" string lies within a radius in
 * kilometres. init registers a single MyLocation callback that overwrites cacheLocation on each
 * update, including with null. getLocation returns that cache or falls back to
 * MyLocation.getLocation. isInRange parses the target, gives null when the location or coordinates
 * are unknown, and otherwise compares the distance in metres against the radius.
 */
package com.renrador.smandroid.data.factory;

import android.content.Context;
import android.location.Location;

import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

public class SMGeoLocationFactory {

    private static SMGeoLocationFactory singleton;
    private MyLocation locationManager;
    private Location cacheLocation;

    private SMGeoLocationFactory() {
    }

    /**
     * Created lazily on the first call; every later call returns that same instance.
     */
    public static SMGeoLocationFactory getInstance() {
        if (singleton == null) {
            singleton = new SMGeoLocationFactory();
        }
        return singleton;
    }

    /**
     * Only the first call creates and starts the MyLocation listener; later calls, even with
     * another context, do nothing.
     */
    public void init(Context ctx) {
        if (locationManager == null) {
            locationManager = new MyLocation();
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {
                    // A null update clears the cache, so the next getLocation falls back to
                    // MyLocation.getLocation.
                    cacheLocation = location;
                    if (location != null) {
                        Ln.d("Location updated. Location:[ %s , %s ];", location.getLatitude(), location.getLongitude());
                    }
                }
            };
            locationManager.init(ctx, locationResult);
        }
    }

    public Location getLocation(Context ctx) {
        return cacheLocation == null ? MyLocation.getLocation(ctx) : cacheLocation;
    }

    /**
     * Convenience overload that takes the location from getLocation with the application context.
     */
    public static Boolean isInRange(String latLong, double rangeKM) {
        Location location = SMGeoLocationFactory.getInstance().getLocation(SMAndroid.getApplication());
        return isInRange(latLong, rangeKM, location);
    }

    // Returns null when the location or the "lat,long" target is unknown
    public static Boolean isInRange(String latLong, double rangeKM, Location location) {
        Boolean result = null;

        if (location == null) {
            result = null;
        } else {
            Double latitude = null;
            Double longitude = null;

            if (StringUtils.isNotBlank(latLong)) {
                // StringUtils.split merges adjacent commas and drops empty tokens, so "1,,2" still
                // gives two parts, while "1,2,3" gives three and leaves the result null.
                String[] latLongArray = StringUtils.split(latLong, ",");
                if (latLongArray.length == 2) {
                    latitude = NumberUtils.toDouble(latLongArray[0]);
                    longitude = NumberUtils.toDouble(latLongArray[1]);
                }
            }

            if (latitude != null && longitude != null) {
                result = isInRange(rangeKM, location, latitude, longitude);
                Ln.d("isInRange([%s],%s); %s; Location:%s,%s;", latLong, rangeKM, result, location.getLatitude(), location.getLongitude());
            } else {
                Ln.d("isInRange([%s],%s); null", latLong, rangeKM);
            }
        }

        return result;
    }

    private static Boolean isInRange(double rangeKM ,Location locationA, double latitude, double longitude) {
        boolean result = false;

        Location locationB = new Location("point B");
        locationB.setLatitude(latitude);
        locationB.setLongitude(longitude);

        double distance = locationA.distanceTo(locationB);
        // distanceTo returns metres, so it is divided by 1000 before comparing; the bound is
        // inclusive. For example, 2500 m with rangeKM 2 gives 2.5 > 2, so false, and 2000 m gives
        // true.
        result = (distance / 1000.0) <= rangeKM;

        Ln.d("isInRange(%s,user[%s,%s],target[%s,%s]); %s; Distance:%s; ", rangeKM,
                locationA.getLatitude(), locationA.getLongitude(), latitude, longitude,
                result, distance);

        return result;
    }
}
