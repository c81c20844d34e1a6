/*
 * Wall-clock millisecond helpers for time elapsed since a moment and time remaining until one,
 * plus a short duration string for logs.
 */
package com.renrador.smandroid.utils;

import java.util.Date;

public class TimeUtils {

    public static long getNow() {                                  return (new Date()).getTime(); }
    public static long getElapsed(long since) {                    return getNow() - since ; }
    public static long getElapsed(Date since) {
        return getElapsed(since.getTime());
    }
    public static long getRemaining(long until) {                  return until - getNow(); }
    public static long getRemaining(Date until) {                  return getRemaining(until.getTime()); }
    public static String logElapsed(Date since) {
        long elapsed = getElapsed(since);
        // Durations under one second print as whole milliseconds and the rest as seconds, e.g. 999
        // gives "999ms" and 1500 gives "1.5s".
        return elapsed < 1000 ? (elapsed + "ms") : (((double)elapsed) / 1000.0 + "s");
    }

}
