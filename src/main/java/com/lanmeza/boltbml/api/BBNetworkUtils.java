package com.lanmeza.boltbml.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class defines methods to retrieve network connectivity information
 */
public class BBNetworkUtils {
    /**
     * Define the possible states the application can be in relation to network connectivity
     */
    public static enum Status {
        /**
         * OFFLINE is also the result for any type code not listed here.
         */
        OFFLINE(-1),
        UMTS(ConnectivityManager.TYPE_MOBILE),
        WIFI(ConnectivityManager.TYPE_WIFI);

        private int id;
        private Status(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan. Any code with no matching mode, such as a type other than mobile or wifi,
         * gives OFFLINE.
         */
        public static Status getModeFromAndroidCode(int connectionTypeCode) {
            Status connectionType = OFFLINE;
            for (Status mode: Status.values()) {
                if (mode.getId() == connectionTypeCode) {
                    connectionType = mode;
                    break;
                }
            }
            return connectionType;
        }
    }

    /**
     * Identify the type of network connectivity that is currently available
     * @param context to use for accessing {@link ConnectivityManager}
     * @return the type of network connection currently available
     */
    public static Status getConnectionType(Context context) {
        Status connectionType = Status.OFFLINE;
        ConnectivityManager cman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which leaves OFFLINE.
        NetworkInfo anInfo = cman.getActiveNetworkInfo();
        if (anInfo != null) {
            connectionType = Status
                    .getModeFromAndroidCode(anInfo.getType());

        }
        return connectionType;
    }

    /**
     * True only for mobile or wifi. Any other active network type counts as offline.
     */
    public static boolean isOnline(Context c) {
        return !Status.OFFLINE.equals(getConnectionType(c));
    }
}
