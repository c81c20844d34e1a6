package com.renrador.smandroid.data.delegate;

import android.app.Activity;

/**
 * An responseDelegate that will post processing success and failure messages back to the UI thread.
 *
 * @param <T> - Class that is handled in the "success" method.
 */
public final class UIPosterDelegate<T> implements Delegate<T> {

    private static final long serialVersionUID = -2287067904178974279L;
    private Delegate<T> uiDelegate;
    private Activity activity;

    public UIPosterDelegate(Activity activity, Delegate<T> uiDelegate) {
        this.activity = activity;
        this.uiDelegate = uiDelegate;
    }

    @Override
    public void success(final T response) {
        // runOnUiThread runs at once when already on the UI thread and queues otherwise. Either
        // way the wrapped delegate always runs on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                uiDelegate.success(response);
            }
        });
    }

    @Override
    public void failure(final Exception e) {
        // The exception is captured as final so the queued runnable can still pass it on after
        // this method returns.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                uiDelegate.failure(e);
            }
        });
    }
}
