package com.mirivo.commons.utils;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

    /**
     * BOLT Utils class
     */
    public class BoltUtils {

    /**
     * Drops everything up to the first underscore, so "12_abc_def" gives "abc_def". Keys without
     * one come back unchanged.
     */
    public static String chompClientFromKey(String key) {
        return StringUtils.contains(key, "_") ? StringUtils.substringAfter(key, "_") : key;
    }

    public static String keyJoinDot(String... key) {
        return StringUtils.join(key, "");
    }

    public static String[] keySplitDot(String key) {
        return StringUtils.split(key, "");
    }


    /**
     * Client key has format "{clientId}_{concreteKey}", sometimes we need to complete the 'concreteKey'
     * If the clientId is not present, then prepend it
     *
     * @param key BML key to parse
     * @param clientKey client id to prepend
     * @return the key prepended with 'clientKey', or the key itself if already prefixed
     */
    public static String prependClientInKey(String key, final Long clientKey) {
        // A null clientKey yields the prefix "null_". For example, key "abc" with clientKey 12
        // gives "12_abc".
        final String prepend = clientKey + "_";
        return !StringUtils.startsWith(key, prepend) ? prepend + key : key;
    }



    /**
     * Returns a hex sha512 hash generated based on a credit card type and number
     *
     * @param creditCardType the string indicating the credit card type (VISA, MASTERCARD, etc)
     * @param creditCardNumber number without spaces in between (for example 4111111111111111)
     * @return hex encoded sha512 of "type:number"
     */
    public static String generateCardHash(String creditCardType, String creditCardNumber) {

        // The hash input is "type:number", so the hash changes with the type's spelling or case.
        // The output is 128 hex characters.
        return DigestUtils.sha512Hex(String.format("%s:%s",creditCardType, creditCardNumber));

    }

}
