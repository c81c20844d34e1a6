/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or null when the input is
 * null.
 */
package com.renrador.smandroid.utils;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class ChecksumUtils {

    public static final String md5Hex(String payload) {
        String hex = null;
        if (payload != null) {
            hex = new String(Hex.encodeHex(DigestUtils.md5(payload)));
        }
        return hex;
    }
}
