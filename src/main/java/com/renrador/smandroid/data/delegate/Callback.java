package com.renrador.smandroid.data.delegate;

/**
 * A delegate that hands both success and failure to a single callback method.
 *
 * @param <T> - Class that is handled in the "success" method.
 */
public abstract class Callback<T> implements Delegate<T> {
    private static final long serialVersionUID = 1L;

    @Override
    public void success(T response) {
        // A null exception marks success. The response may itself be null, so implementations
        // should test e, not response, to tell the outcomes apart.
        callback(null, response);
    }

    @Override
    public void failure(Exception e) {
        callback(e, null);
    }

    /**
     * Insert callback logic here.
     *
     * @param e
     * @param response
     */
    public abstract void callback(Exception e, T response);
}
