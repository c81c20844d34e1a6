/*
 * Single-method interface that maps one ARG value to a RES result.
 */
package com.renrador.smandroid.data.delegate;

public interface Function<RES, ARG> {
    public RES run(ARG arg);
}
