/*
 * Contract for turning a character stream into one decoded object of type T.
 */
package com.renrador.smandroid.data.decoder;

import java.io.Reader;

public interface SMDecoder<T> {
	T decode(Reader reader);
}
