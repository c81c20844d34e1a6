/*
 * Robolectric tests drive the camera screen end to end: opening it from Home's photo banner,
 * taking two photos that come out square and masked by an overlay, cycling flash modes, switching
 * cameras, undoing and restarting, taking a gallery image, and sharing the merged file. The nested
 * DeviceCamera shadow replaces the platform camera, so every picture is one generated 640 x 480
 * JPEG and the camera that last started its preview can be reached statically. setUp registers a
 * back and a front camera before each test. open() must first wait for the screen's overlay list
 * to fill and then emit a surface change, which starts the preview. Buttons are pressed through
 * real touch events, so a hidden, disabled or zero-size button fails the test instead of being
 * clicked.
 */
package com.renrador.smandroid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrador.smandroid.AppScreens;
import com.renrador.smandroid.R;
import com.renrador.smandroid.data.AppDataTestSupport;
import com.renrador.smandroid.data.audit.SMAudit;
import com.renrador.smandroid.data.factory.SMResourceFactory;
import com.renrador.smandroid.ui.view.SMBannerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Photo merge and share, from the photo banner on Home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraTest {

    /**
     * Overlay address handed to the screen as its photo URLs extra; open() waits until the screen
     * holds a loaded overlay from it.
     */
    private static final String OVERLAY = "http://localhost:8180/images/overlay.png";

    /**
     * Kept in a field so a test can pause and resume the same activity around a delivered result;
     * open() and the tests that build the screen directly both set it.
     */
    private ActivityController<CameraActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppDataTestSupport.freshAppAndStandIn();
        // the device: a back camera with flash, and a front camera without
        ShadowCamera.clearCameraInfo();
        // Id 0 faces back with three flash modes; the flash test expects one tap to go from auto
        // to on and three taps to wrap back to auto, so this order matters.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90, "auto", "on", "off");
        // No flash modes are passed, so the front camera reports an empty list and its screen
        // shows no flash button.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    @After
    public void tearDown() {
        // The factory and the audit are reached statically and outlive the activity, so they are
        // stopped here after every test.
        SMResourceFactory.getFactory().stopChecker();
        SMAudit.stopAuditing();
    }

    @Test
    public void thePhotoBannerOnHomeTakesTwoPhotosMergesThemWithItsOverlayAndSharesTheImageFile() throws Exception {
        HomeActivity home = AppScreens.launchHome().get();
        AppScreens.until(() -> AppScreens.homeConfiguration(home) != null);
        AppScreens.settle();
        // Consumed first so that the next getNextStartedActivity call returns the intent started
        // by the banner.
        shadowOf(home).getNextStartedActivity(); // the welcome screen of a first start
        // bannerPage turns the banner pages until one shows this caption.
        bannerPage(home, "Photo booth").performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        CameraActivity camera = open(started);
        // Home's blurred screenshot stays behind the camera screen
        Bitmap background = ((BitmapDrawable) camera.findViewById(R.id.activity_camera).getBackground()).getBitmap();
        // Robolectric keeps intent extras in the process, so the background must be the very
        // Bitmap instance placed in the intent, not a copy.
        assertSame(started.getParcelableExtra(CameraActivity.INTENT_BACKGROUND), background);

        // last is only set by startPreview, so this proves the surface change in open() started
        // the preview.
        assertTrue(DeviceCamera.last.isPreviewing());
        assertEquals(List.of("Close", "Flash auto", "Switch", "Gallery"), texts(camera));
        click(camera, R.id.activity_camera_trigger_button);
        // 480 is the shorter side of the 640 x 480 frame, the side of the square crop.
        assertMasked(photo(camera, R.id.activity_camera_masked_photo_1));
        click(camera, R.id.activity_camera_trigger_button);
        assertMasked(photo(camera, R.id.activity_camera_masked_photo_2));
        // Once both photos are taken the capture controls give way to Back, Restart and Share.
        assertEquals(List.of("Close", "Back", "Restart", "Share"), texts(camera));

        click(camera, R.id.activity_camera_share_button);
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The shared stream Uri is a file Uri, so its path is decoded straight from disk.
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        Bitmap merged = BitmapFactory.decodeFile(file.getPath());
        assertEquals(480, merged.getWidth());
        assertEquals(480, merged.getHeight());
    }

    @Test
    public void theFlashCyclesItsModesAndSwitchingToTheFrontCameraMirrorsItsPicture() throws Exception {
        CameraActivity camera = open(bannerIntent());
        // The back camera's parameters, read again after each flash tap to see the mode the screen
        // set.
        Camera.Parameters back = DeviceCamera.last.parameters();
        assertEquals("auto", back.getFlashMode());
        click(camera, R.id.activity_camera_flash_button);
        assertEquals("on", back.getFlashMode());
        assertTrue(texts(camera).contains("Flash on"));
        // Two more taps go on to off and then wrap back to auto.
        click(camera, R.id.activity_camera_flash_button);
        click(camera, R.id.activity_camera_flash_button);
        assertEquals("auto", back.getFlashMode());
        assertTrue(texts(camera).contains("Flash auto"));

        // Kept before switching, because last is replaced once the front camera starts its
        // preview.
        DeviceCamera backCamera = DeviceCamera.last;
        click(camera, R.id.activity_camera_change_camera);
        // The back camera must be released before the front one, id 1, is opened.
        assertTrue(backCamera.isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(DeviceCamera.last.isPreviewing());
        // the front camera has no flash to choose
        assertEquals(List.of("Close", "Switch", "Gallery"), texts(camera));
        click(camera, R.id.activity_camera_trigger_button);
        String picture = shadowOf(photo(camera, R.id.activity_camera_masked_photo_1)).getDescription();
        // Robolectric describes the drawing, and a horizontal flip shows up as a negative scale
        // there; the description is the failure message.
        assertTrue(picture, picture.contains("scale -1.0"));

        click(camera, R.id.activity_camera_change_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Switching back to camera 0 brings the flash button back with the mode it had.
        assertTrue(texts(camera).contains("Flash auto"));
    }

    @Test
    public void backUndoesTheLastPhotoAndRestartRetakesBoth() throws Exception {
        CameraActivity camera = open(bannerIntent());
        click(camera, R.id.activity_camera_trigger_button);
        Bitmap first = photo(camera, R.id.activity_camera_masked_photo_1);
        click(camera, R.id.activity_camera_trigger_button);

        // Back removes only the latest photo; slot 1 must keep the same Bitmap instance.
        click(camera, R.id.activity_camera_back_button);
        assertNull(photo(camera, R.id.activity_camera_masked_photo_2));
        assertSame(first, photo(camera, R.id.activity_camera_masked_photo_1));
        // With one photo taken, Back shows next to the capture controls.
        assertEquals(List.of("Close", "Back", "Flash auto", "Switch", "Gallery"), texts(camera));
        click(camera, R.id.activity_camera_trigger_button);
        assertMasked(photo(camera, R.id.activity_camera_masked_photo_2));

        // Restart clears both slots and brings the screen back to its opening controls.
        click(camera, R.id.activity_camera_refresh_button);
        assertNull(photo(camera, R.id.activity_camera_masked_photo_1));
        assertNull(photo(camera, R.id.activity_camera_masked_photo_2));
        assertEquals(List.of("Close", "Flash auto", "Switch", "Gallery"), texts(camera));
        assertTrue(camera.findViewById(R.id.activity_camera_trigger_button).isEnabled());

        // with no photo taken, Back (hidden: the device's) leaves the screen
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void anImageChosenFromTheGalleryIsCroppedSquareAndTakenAsThePhoto() throws Exception {
        CameraActivity camera = open(bannerIntent());
        // Gallery opens a pick of an external image.
        click(camera, R.id.activity_camera_choose_image_button);
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // the gallery answers with one of its images, 640 x 480
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] image = DeviceCamera.frame();
        // The supplier makes a new stream each time it is called, so every read of the picked Uri
        // gets the whole JPEG.
        shadowOf(camera.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        // The result is delivered between pause and resume, as it is on a device when the gallery
        // returns.
        controller.pause();
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();

        // (Robolectric's legacy ImageDecoder reads a content stream as 100 x 100, so only the
        // square and the mask show here; the crop is seen with the camera's pictures)
        Bitmap photo = photo(camera, R.id.activity_camera_masked_photo_1);
        // The side comes from the bitmap itself because the decoder's size here is not the
        // frame's.
        assertMasked(photo, photo.getWidth());
        // A taken gallery image counts as a photo, so Back shows.
        assertTrue(texts(camera).contains("Back"));
    }

    @Test
    public void shareBeforeAnyOverlayHasLoadedDoesNothing() throws Exception {
        // the overlay's address answers no image, so no mask is ever loaded
        Intent intent = bannerIntent().putExtra(CameraActivity.INTENT_EXTRA_PHOTO_URLS, "http://localhost:8180/none/overlay.png");
        // Built directly instead of through open(), which would wait forever for an overlay that
        // never loads.
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        AppScreens.settle();
        // The surface change that open() would emit is sent by hand, so the preview starts.
        shadowOf(find(camera.getWindow().getDecorView(), SurfaceView.class)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        click(camera, R.id.activity_camera_trigger_button);
        click(camera, R.id.activity_camera_trigger_button);
        // Share is offered after two photos even without any overlay.
        assertTrue(texts(camera).contains("Share"));
        click(camera, R.id.activity_camera_share_button);
        // No chooser starts and the screen stays open.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void aDeviceWithoutCameraClosesTheScreenWithAMessage() throws Exception {
        // Removes the two cameras that setUp registered, so no camera can be opened.
        ShadowCamera.clearCameraInfo();
        controller = Robolectric.buildActivity(CameraActivity.class, bannerIntent()).setup();
        assertEquals("The camera could not be opened.", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    // --- helpers

    private static void addCamera(int id, int facing, int orientation, String... flashModes) {
        // Registers the camera info, then opens the camera once just to give its parameters the
        // supported flash modes, and releases it; startPreview is not called, so DeviceCamera.last
        // is not set here.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes(flashModes);
        camera.setParameters(parameters);
        camera.release();
    }

    /** The intent of the photo banner (stand-in banner b6). */
    private static Intent bannerIntent() {
        // Carries only the photo URLs extra, with no background bitmap.
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra(CameraActivity.INTENT_EXTRA_PHOTO_URLS, OVERLAY);
    }

    /** Starts the camera screen; the window then gives the preview its surface, as the host does. */
    private CameraActivity open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        // the overlay arrives from the stand-in
        java.lang.reflect.Field overlays = CameraActivity.class.getDeclaredField("overlayImages");
        overlays.setAccessible(true);
        AppScreens.until(() -> !((List<?>) overlays.get(camera)).isEmpty());
        SurfaceView surface = find(camera.getWindow().getDecorView(), SurfaceView.class);
        // Format 0 at 640 x 480, the size of the frame DeviceCamera returns.
        shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        return camera;
    }

    /** Taps the button where it shows on the window, as a user does: it must have a size there. */
    private static void click(Activity screen, int id) throws Exception {
        // Idling the main looper for 50 ms lets a frame run, so the views have their sizes and
        // places.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the screen is laid out
        View button = screen.findViewById(id);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Fails for a button that is disabled, gone or not laid out.
        assertTrue(button.isEnabled() && button.getWidth() > 0 && button.getHeight() > 0);
        // Centre of the button in window coordinates: a button at (100, 200) of size 80 x 40 is
        // tapped at (140, 220).
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        // Both events go to the decor view, so the window's hit testing picks the view that gets
        // the tap, as it does for a finger.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppScreens.settle();
    }

    private static Bitmap photo(Activity screen, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable();
        // An empty slot has no drawable and yields null, which tests check with assertNull.
        return drawable == null ? null : drawable.getBitmap();
    }

    /** The picture, cropped square, with the overlay applied as its alpha mask. */
    private static void assertMasked(Bitmap photo) {
        // 480 is the square side of a 640 x 480 camera frame.
        assertMasked(photo, 480);
    }

    private static void assertMasked(Bitmap photo, int side) {
        assertEquals(side, photo.getWidth());
        assertEquals(side, photo.getHeight());
        // drawn by Robolectric's legacy canvas: the picture, then the overlay as its alpha mask
        String drawn = shadowOf(photo).getDescription();
        // The description must show the picture drawn at the origin through a colour-matrix filter
        // at the full side.
        assertTrue(drawn, drawn.contains("Bitmap with ColorMatrixColorFilter at (0,0) with height=" + side + " and width=" + side));
    }

    private static List<String> texts(Activity screen) {
        return AppScreens.texts(screen.getWindow().getDecorView());
    }

    static View bannerPage(HomeActivity home, String caption) throws Exception {
        SMBannerView banners = find(home.getWindow().getDecorView(), SMBannerView.class);
        // Up to 20 pages; each turn checks every child page attached, then moves one page on
        // without smooth scrolling.
        for (int turn = 0; turn < 20; turn++) {
            for (int i = 0; i < banners.getChildCount(); i++) {
                if (AppScreens.texts(banners.getChildAt(i)).contains(caption)) {
                    return banners.getChildAt(i);
                }
            }
            banners.setCurrentItem(banners.getCurrentItem() + 1, false);
            AppScreens.settle();
        }
        // Fails the test when no page shows the caption within 20 turns.
        throw new AssertionError("no banner " + caption);
    }

    /**
     * Depth-first, parent before children; returns the first view of the type, v itself included,
     * or null when none is found.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The device's camera: Robolectric's, whose sensor gives a 640 x 480 JPEG frame (left half red,
     * right half blue); it keeps the camera opened last.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {

        /**
         * Set on every startPreview, so it always names the camera whose preview started last.
         */
        static DeviceCamera last;

        /**
         * Left half (x below 320) red, right half blue, encoded by ImageIO as a JPEG, so decoded
         * pixels are only close to these colours.
         */
        static byte[] frame() throws Exception {
            BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 640; x++) {
                for (int y = 0; y < 480; y++) {
                    image.setRGB(x, y, x < 320 ? 0xff0000 : 0x0000ff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        }

        /**
         * Lets the tests read the camera's parameters through the shadow.
         */
        Camera.Parameters parameters() {
            return getParameters();
        }

        @Implementation
        @Override
        protected void startPreview() {
            // Calls the shadow's own preview start before recording this camera as last.
            super.startPreview();
            last = this;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // Only the JPEG callback runs, at once and on the calling thread; the shutter and
                // raw callbacks are never called.
                jpeg.onPictureTaken(frame(), null);
            } catch (Exception e) {
                // An encoding failure becomes an AssertionError, so it fails the test.
                throw new AssertionError(e);
            }
        }
    }
}
