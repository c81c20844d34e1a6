package com.renrador.smandroid.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.ui.listener.CameraFragmentListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Camera preview (android.hardware.Camera) that takes square pictures. The activity holding it
 * must implement CameraFragmentListener: it hears when the camera is ready, gets each picture and
 * is told when the camera fails. The flash button is the activity's
 * R.id.activity_camera_flash_button.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    /** The flash modes offered, in the order the flash button cycles through them. */
    private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_OFF };

    private CameraFragmentListener listener;
    private SurfaceView surfaceView;
    private Camera camera;
    private int cameraId = 0;
    private boolean surfaceReady = false;
    private String flashMode = Camera.Parameters.FLASH_MODE_AUTO;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof CameraFragmentListener)) {
            throw new IllegalArgumentException("The activity must implement CameraFragmentListener");
        }
        listener = (CameraFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(this);
        frame.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    /*
     * Camera
     */

    private void openCamera() {
        if (camera != null) {
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            Ln.e("No camera on this device");
            listener.onCameraError();
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Ln.e(e, "Could not open camera %s", cameraId);
            camera = null;
            listener.onCameraError();
            return;
        }
        applyFlashMode();
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setDisplayOrientation(getRotation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            listener.onCameraReady();
        } catch (IOException | RuntimeException e) {
            Ln.e(e, "Could not start the camera preview");
            listener.onCameraError();
        }
    }

    /**
     * Degrees clockwise that turn the camera's image upright on the screen as it is held now.
     */
    private int getRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private boolean isFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Takes a picture; the listener gets it upright, mirrored as in the preview for the front
     * camera, and cropped square. With restartPreview the preview goes on and the listener hears
     * onCameraReady again.
     */
    public void takePicture(final boolean restartPreview) {
        if (camera == null) {
            listener.onCameraError();
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (picture == null) {
                        Ln.e("The camera gave no picture");
                    } else {
                        listener.onPictureTaken(cropBitmap(orient(picture)));
                    }
                    if (restartPreview && camera != null) {
                        camera.startPreview();
                        listener.onCameraReady();
                    }
                }
            });
        } catch (RuntimeException e) {
            Ln.e(e, "Could not take a picture");
            listener.onCameraError();
        }
    }

    private Bitmap orient(Bitmap picture) {
        Matrix matrix = new Matrix();
        boolean front = isFrontCamera();
        // A front camera's picture is unmirrored, so it is turned the other way round and mirrored
        // to match what the preview showed.
        matrix.postRotate(front ? (360 - getRotation()) % 360 : getRotation());
        if (front) {
            matrix.postScale(-1, 1);
        }
        if (matrix.isIdentity()) {
            return picture;
        }
        Bitmap oriented = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        if (oriented != picture) {
            picture.recycle();
        }
        return oriented;
    }

    /**
     * Switches to the next camera (back to front and round), keeping the preview going.
     */
    public void changeCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        releaseCamera();
        cameraId = (cameraId + 1) % count;
        openCamera();
        setFlashButtonState();
    }

    /**
     * Moves to the next flash mode the camera supports: auto, on, off and round.
     */
    public void changeFlashMode() {
        List<String> modes = getFlashModes();
        if (!modes.isEmpty()) {
            int i = modes.indexOf(flashMode);
            flashMode = modes.get((i + 1) % modes.size());
            applyFlashMode();
        }
        setFlashButtonState();
    }

    /**
     * Shows the activity's flash button with the current mode, or hides it when the camera has
     * no flash to choose.
     */
    public void setFlashButtonState() {
        View button = getActivity() == null ? null : getActivity().findViewById(R.id.activity_camera_flash_button);
        if (button == null) {
            return;
        }
        List<String> modes = getFlashModes();
        if (modes.size() < 2) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        if (button instanceof TextView) {
            int text = Camera.Parameters.FLASH_MODE_ON.equals(flashMode) ? R.string.text_flash_on
                    : Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) ? R.string.text_flash_off : R.string.text_flash_auto;
            ((TextView) button).setText(text);
        }
    }

    /**
     * The modes of FLASH_MODES that the open camera supports; empty without a camera or flash.
     */
    private List<String> getFlashModes() {
        List<String> modes = new ArrayList<String>();
        List<String> supported = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        if (supported != null) {
            for (String mode : FLASH_MODES) {
                if (supported.contains(mode)) {
                    modes.add(mode);
                }
            }
        }
        return modes;
    }

    private void applyFlashMode() {
        List<String> modes = getFlashModes();
        if (modes.isEmpty()) {
            return;
        }
        if (!modes.contains(flashMode)) {
            flashMode = modes.get(0);
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
    }

    /**
     * The largest centred square of bitmap, always as a new bitmap, so the caller may recycle the
     * one it gave.
     */
    public static Bitmap cropBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.min(w, h);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
        return cropped != bitmap ? cropped : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /*
     * SurfaceHolder.Callback
     */

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
