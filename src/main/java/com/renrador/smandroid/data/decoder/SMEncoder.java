/*
 * Contract for writing one object of type T out as a string.
 */
package com.renrador.smandroid.data.decoder;

public interface SMEncoder<T> {
	
	String encode(T object);
}
