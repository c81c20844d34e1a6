package com.renrador.smandroid.data.delegate;

/**
 * A simple wrapper delegate that passes failures on to the UI delegate and leaves the success handling to subclasses.
 *
 * @param <T> - Class that is handled in the sub class success method.
 */
public abstract class SimpleDelegate<T, E> implements Delegate<T> {

    /**
     * E may differ from T, because only failures are forwarded here unchanged. Must be non-null,
     * or failure throws.
     */
    protected Delegate<E> uiDelegate;

    protected SimpleDelegate(Delegate<E> uiDelegate) {
        this.uiDelegate = uiDelegate;
    }

    @Override
    public void failure(Exception e) {
        uiDelegate.failure(e);
    }

    @Override
    public abstract void success(T response);
}
