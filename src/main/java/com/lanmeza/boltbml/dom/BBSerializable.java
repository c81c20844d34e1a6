/*
 * Marks objects that are serializable and can also be exported as a map.
 */
package com.lanmeza.boltbml.dom;

import java.io.Serializable;
import java.util.Map;

public interface BBSerializable extends Serializable {

    public Map<String, Object> toMap();
}
