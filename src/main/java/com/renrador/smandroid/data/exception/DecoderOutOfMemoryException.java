/*
 * Checked exception holding the OutOfMemoryError passed to its constructor, which getError
 * returns; no message or cause is set on the exception itself.
 */
package com.renrador.smandroid.data.exception;

/**
 * Wraps an OutOfMemoryError raised while decoding.
 */
public class DecoderOutOfMemoryException extends Exception {
    private static final long serialVersionUID = -1220689466941621866L;

    private OutOfMemoryError error;

    public DecoderOutOfMemoryException(OutOfMemoryError error){
        this.error = error;
    }

    public OutOfMemoryError getError(){
        return error;
    }
}
