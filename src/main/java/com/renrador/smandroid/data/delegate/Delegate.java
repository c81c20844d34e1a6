package com.renrador.smandroid.data.delegate;

import java.io.Serializable;

/**
 * An delegate interface for requests.
 *
 * @param <T>
 */
public interface Delegate<T> extends Serializable {
    /**
     * Handle when the request is successful.
     *
     * @param response
     */
    public abstract void success(T response);

    /**
     * Handle when an error occurs.
     *
     * @param e
     */
    public abstract void failure(Exception e);
}
