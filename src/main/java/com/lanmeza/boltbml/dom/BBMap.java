/*
 * A HashMap subclass with no added behavior, since every constructor just calls HashMap's; it
 * backs the bml reference map and the instance cache.
 */
package com.lanmeza.boltbml.dom;

import java.util.HashMap;
import java.util.Map;

public class BBMap<K, V> extends HashMap<K, V> {

    private static final long serialVersionUID = 6380640028875749625L;

    public BBMap(Map<? extends K, ? extends V> map) {
        super(map);
    }

    public BBMap(int capacity) {
        super(capacity);
    }

    public BBMap(int capacity, float loadFactor) {
        super(capacity, loadFactor);
    }

    public BBMap() {
        super();
    }
}
