package com.renrador.smandroid.ui.listener;

/**
 * Called when the stored user settings change.
 */
public interface SMUserSettingsListener {

	/**
	 * Callback for when the user settings have been updated
	 */
	void onUserSettingsUpdated();

}
