/*
 * Reports the device's current connection type from Android's ConnectivityManager and derives an
 * online flag from it. getConnectionType asks for the active network, and the nested Status enum
 * maps its Android type code to OFFLINE, UMTS or WIFI; isOnline is true for any result but
 * OFFLINE.
 */
package com.lanmeza.boltapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BANetworkUtils {

    public static Status getConnectionType(Context ctx) {
        ConnectivityManager cman = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cman.getActiveNetworkInfo();
        // No active network gives OFFLINE directly, without consulting the enum.
        return info == null ? Status.OFFLINE : Status.getModeFromAndroidCode(info.getType());
    }

    public static boolean isOnline(Context ctx) {
        return !Status.OFFLINE.equals(getConnectionType(ctx));
    }
    
    public enum Status {
        
        OFFLINE(-1), UMTS(ConnectivityManager.TYPE_MOBILE), WIFI(ConnectivityManager.TYPE_WIFI);
        
        private int id;

        private Status(final int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
        
        /**
         * Returns the status/connection mode corresponding to the Android {@link NetworkInfo#getType}
         */
        public static Status getModeFromAndroidCode(int value) {
            // Default for codes that match no constant: any active network type other than mobile
            // or wifi is reported as OFFLINE, so isOnline returns false for it.
            Status connectionType = OFFLINE;
            for(final Status mode : values()) {
                if(mode.getId() == value) {
                    connectionType = mode;
                    break;
                }
            }

            return connectionType;
        }
    }
}
