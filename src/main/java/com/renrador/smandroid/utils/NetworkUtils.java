/*
 * Reports the device's active connection as a Status and whether it is online. When there is no
 * active network the result is OFFLINE. Status ids 0 and 1 match Android's mobile and Wi-Fi
 * connection type codes.
 */
package com.renrador.smandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static Status getConnectionType(Context context) {
        ConnectivityManager cman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cman.getActiveNetworkInfo();
        return (activeNetInfo == null) ? Status.OFFLINE : Status.getModeFromAndroidCode(activeNetInfo.getType());
    }

    public static boolean isOnline(Context context) {
        return !Status.OFFLINE.equals(NetworkUtils.getConnectionType(context));
    }

    public enum Status {

        OFFLINE(-1),
        UMTS(0),
        WIFI(1);

        private int id;

        Status(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        /**
         * Linear search over the constants. Any code with no matching id, such as an Ethernet
         * type, falls back to OFFLINE, which isOnline then treats as offline.
         */
        public static Status getModeFromAndroidCode(int connectionTypeCode) {
            Status connectionType = Status.OFFLINE;
            for (Status mode : Status.values()) {
                if (mode.getId() == connectionTypeCode) {
                    connectionType = mode;
                    break;
                }
            }
            return connectionType;
        }

    }

}
