package com.lanmeza.boltbml.api;

import android.util.Base64;

public class BBRequestUtils {
    /**
     * Becomes "Authorization: Basic [things_here]"
     *
     * @param requestAuthorisation
     *            the "something:something" pair
     * @return the "Basic [authEnc]" string
     */
    public static String encodeRequestAuthorisation(String requestAuthorisation) {
        // NO_WRAP keeps the value on one line for a header. The bytes use the platform charset.
        return String.format("Basic %s", Base64.encodeToString(requestAuthorisation.getBytes(), Base64.NO_WRAP));
    }
}
