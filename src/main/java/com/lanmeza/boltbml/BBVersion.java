package com.lanmeza.boltbml;

/**
 * This holds the SDK version info.
 *
 */
public final class BBVersion {

    /**
     * Both fields are public and not final, so any code can reassign them at runtime.
     */
    public static String API_SDK_VERSION = "000003";
    public static String BML_SDK_VERSION = "000003";

    /**
     * Defensive private constructor to prevent instantiation
     */
    private BBVersion() {
        // intentionally left blank
    }

}
