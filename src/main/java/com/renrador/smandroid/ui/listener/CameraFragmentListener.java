/*
 * Callbacks a camera screen reports to: camera ready, a captured bitmap, or an error.
 */
package com.renrador.smandroid.ui.listener;

import android.graphics.Bitmap;

public interface CameraFragmentListener {
	public void onCameraReady();

	public void onPictureTaken(Bitmap picture);

	public void onCameraError();

}
