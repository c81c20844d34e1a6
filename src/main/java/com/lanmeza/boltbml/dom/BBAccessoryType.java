/*
 * The four accessory kinds: none, a spinner, a disclosure or a detail-disclosure indicator.
 */
package com.lanmeza.boltbml.dom;

public enum BBAccessoryType {

    NONE,
    SPINNER,
    DISCLOSURE,
    DETAILDISCLOSURE;

}
