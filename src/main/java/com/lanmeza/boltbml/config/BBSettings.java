/*
 * Shared constants for locale, date patterns, time zones and the request timeout.
 */
package com.lanmeza.boltbml.config;

import java.util.Locale;
import java.util.TimeZone;

public abstract class BBSettings {
    public static final Locale LOCALE = Locale.US;
    public static final String DATE_FORMAT_DEFAULT = "dd/MMM/yyyy HH:mm";
    /**
     * Captured once when the class loads, so later changes to the default zone are not seen.
     */
    public static final TimeZone TZ_USER = TimeZone.getDefault();

    public static final String DATE_FORMAT_JSON = "yyyy-MM-dd'T'HH:mm:ss";
    public static final TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");

    /**
     * 15000 ms is 15 seconds.
     */
    public static final int REQUEST_TIMEOUT_MILLIS = 15000;
}
