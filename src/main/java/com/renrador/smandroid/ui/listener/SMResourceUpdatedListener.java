package com.renrador.smandroid.ui.listener;

/**
 * Called once after cached resources have changed.
 */
public interface SMResourceUpdatedListener {

	/**
	 * Callback for when the resources in cache have been updated
	 */
	void onResourcesUpdated();

}
