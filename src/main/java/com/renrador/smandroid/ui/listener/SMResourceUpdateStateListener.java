package com.renrador.smandroid.ui.listener;

/**
 * Wraps an update of cached resources with a start callback and a finish callback.
 */
public interface SMResourceUpdateStateListener {

	/**
	 * Called before updating the resources in cache
	 */
	void updateStarted();

	/**
	 * Called after updating the resources in cache
	 */
	void updateFinished();

}
