/*
 * Marker interface adding no methods; implementers are simply java.io.Serializable.
 */
package com.lanmeza.boltapi.dom;

import java.io.Serializable;

public interface BASerializable extends Serializable {

}
