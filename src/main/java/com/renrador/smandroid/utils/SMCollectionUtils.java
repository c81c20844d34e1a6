/*
 * Returns the collection's size, boxed, or null for a null collection.
 */
package com.renrador.smandroid.utils;

import java.util.Collection;

public class SMCollectionUtils {

    static public Integer sizeOrNull(Collection coll) {
        return (coll == null) ? null : coll.size();
    }

}
