/*
 * Runs a two-shot photo composition in three stages, PHOTO1, PHOTO2 and COMPLETE, each shot taken
 * from the camera fragment or picked from the gallery. Each shot is cut out by an overlay mask.
 * The masks are downloaded from comma-separated URLs in the intent. Every captured or picked
 * bitmap goes through gotImage, which stores the raw shot, masks it, advances the stage and
 * refreshes the controls. Back and refresh step the stage back and recycle the shots. Share draws
 * both masked shots onto one bitmap, writes it as a JPEG and offers it through a chooser.
 */
package com.renrador.smandroid.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import be.webelite.ion.IconView;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.delegate.ImageViewDelegate;
import com.renrador.smandroid.data.factory.SMImageFactory;
import com.renrador.smandroid.ui.fragment.CameraFragment;
import com.renrador.smandroid.ui.listener.CameraFragmentListener;
import com.renrador.smandroid.ui.view.SquareImageView;
import com.renrador.smandroid.ui.view.TextViewPlus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_camera)
public class CameraActivity extends AbstractBaseActivity implements CameraFragmentListener {

    /**
     * Intent extra holding the mask image URLs as one comma-separated string; it must be present,
     * since getDataFromIntent splits it without a null check.
     */
    public static final String INTENT_EXTRA_PHOTO_URLS = "INTENT_EXTRA_PHOTO_URLS";
    public static final String INTENT_BACKGROUND = "background";

    /**
     * Request code that onActivityResult matches to recognise the gallery pick result.
     */
    private static final int REQUEST_PICK_IMAGE = 231;

    @InjectView(R.id.activity_camera) private View view;

    /**
     * URLs parsed from the intent, for example "a,b" gives two entries.
     */
    private String[] maskUrls;
    /**
     * Downloaded masks, appended as each download succeeds; currentOverlayIndex selects the first
     * photo's mask and the following entry selects the second's.
     */
    private List<Bitmap> overlayImages = new ArrayList<Bitmap>();

    @InjectView(R.id.activity_camera_masked_photo_1)
    private SquareImageView maskedPhoto1View;
    private Bitmap maskedPhoto1;
    private Bitmap rawPhoto1;

    @InjectView(R.id.activity_camera_masked_photo_2)
    private SquareImageView maskedPhoto2View;
    private Bitmap maskedPhoto2;
    private Bitmap rawPhoto2;

    @InjectView(R.id.activity_camera_choose_image_button) private TextViewPlus chooseImageButton;
    @InjectView(R.id.activity_camera_flash_button) private TextViewPlus flashButton;
    @InjectView(R.id.activity_camera_change_camera) private IconView changeCameraButton;

    @InjectView(R.id.activity_camera_back_button) private TextViewPlus backButton;
    @InjectView(R.id.activity_camera_trigger_button) private ImageView triggerButton;
    @InjectView(R.id.activity_camera_refresh_button) private TextViewPlus refreshButton;
    @InjectView(R.id.activity_camera_share_button) private IconView shareButton;

    /**
     * Index of the mask for photo 1, kept in the range 0 to size-1 by toggleOverlay; photo 2 uses
     * the next index, wrapping to 0.
     */
    private int currentOverlayIndex;
    /**
     * Set by onCameraReady and cleared by takePicture; it gates the trigger, choose-image, back
     * and change-camera buttons in updateUIControls.
     */
    private boolean cameraReady = false;
    private SMCompositionStage compositionStage;
    /**
     * Gallery result stored by onActivityResult and consumed then cleared in onResume.
     */
    private Uri imageUriFromPickImage;
    private Bitmap background;

    /*
    * Overrides
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getDataFromIntent();

        // set the background to front screen
        if (background != null) {
            // Same background setup as onResume, so the first frame already shows it.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), background);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

        // setup the state of the composition (and thus the 1st UI controls)
        compositionStage = SMCompositionStage.PHOTO1;

    }

    /**
     * Recover the data passed from the previous activity
     */
    private void getDataFromIntent() {

        // list of mask urls
        maskUrls = getIntent().getStringExtra(INTENT_EXTRA_PHOTO_URLS).split(",");

        // download mask images
        for (String url : maskUrls) {
            // Each download reports back through a BitmapDelegate, whose success callback appends
            // the mask to overlayImages.
            SMImageFactory.getFactory().getImageUsingCache(url, new BitmapDelegate(this), this);
        }

        // recover the background to be displayed on the top fragment
        Parcelable parcelable = getIntent().getParcelableExtra(INTENT_BACKGROUND);

        if (parcelable != null) {
            background = (Bitmap) parcelable;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The trigger stays disabled until onCameraReady sets cameraReady and refreshes the
        // controls.
        triggerButton.setEnabled(false);

        if (background != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), background);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }

        updateUIControls();

        // A gallery pick is handled here rather than in onActivityResult: the URI is stored there
        // and loaded once the activity has resumed. The picked image is cropped, its full-size
        // bitmap is recycled, and the crop goes through the same gotImage path as a camera shot.
        // Read errors are only printed, and the URI is cleared either way so the image is not
        // reused.
        if (imageUriFromPickImage != null) {
            try {
                Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUriFromPickImage);
                if (b != null) {
                    Bitmap cropped = CameraFragment.cropBitmap(b);
                    b.recycle();
                    gotImage(cropped);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageUriFromPickImage = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the background under the same key the intent uses.
        outState.putParcelable(INTENT_BACKGROUND, background);
    }

    /*
    * Share
     */

    public void sharePhoto(View view) {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "image_" + timeStamp + ".jpg";

        // Sharing needs both masked shots; with no masks downloaded they stay null and nothing
        // happens.
        if (maskedPhoto1 == null || maskedPhoto2 == null) {
            return;
        }
        Bitmap merged = getMergedImage();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100, the highest JPEG quality, before the bytes go to a timestamped file in the
        // external storage root, for example image_20240101_120000.jpg.
        merged.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        File f = new File(Environment.getExternalStorageDirectory() + File.separator + imageFileName);

        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + File.separator + imageFileName));

        startActivity(Intent.createChooser(share, "Share Image"));
    }

    private Bitmap getMergedImage() {

        // Both dimensions come from the first masked photo's width. The second photo is drawn over
        // the first at the origin, so its transparent pixels show photo 1 through.
        Bitmap finalBitmap = Bitmap.createBitmap(maskedPhoto1.getWidth(), maskedPhoto1.getWidth(), maskedPhoto1.getConfig());
        Canvas canvas = new Canvas(finalBitmap);

        canvas.drawBitmap(maskedPhoto1, 0, 0, null);
        canvas.drawBitmap(maskedPhoto2, 0, 0, null);

        return finalBitmap;
    }

    /*
    * Camera Fragment Callbacks
     */

    @Override
    public void onCameraError() {
        Toast.makeText(this, getString(R.string.toast_camera_failed), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        // Camera shots and gallery picks share gotImage.
        gotImage(bitmap);
    }

    @Override
    public void onCameraReady() {
        cameraReady = true;
        updateUIControls();
    }

    /**
     * Each call fills the current slot and moves to the next stage. In COMPLETE no case matches,
     * so only the controls refresh. With no masks loaded yet, the raw shot is kept but nothing is
     * masked or shown.
     */
    private void gotImage(Bitmap image) {

        switch (compositionStage) {

            case PHOTO1:
                compositionStage = SMCompositionStage.PHOTO2;
                rawPhoto1 = image;
                if (!overlayImages.isEmpty()) {
                    Bitmap mask = overlayImages.get(currentOverlayIndex);
                    maskedPhoto1 = getMaskedBitmap(rawPhoto1, mask);
                    maskedPhoto1View.setImageBitmap(maskedPhoto1);
                }
                break;

            case PHOTO2:
                compositionStage = SMCompositionStage.COMPLETE;
                rawPhoto2 = image;
                if (!overlayImages.isEmpty()) {
                    // The second mask is the one after the first, wrapping around; with three
                    // masks and index 2 it uses mask 0, and with index 0 it uses mask 1.
                    Bitmap secondMask = overlayImages.get(currentOverlayIndex < overlayImages.size() - 1 ? currentOverlayIndex + 1 : 0);
                    maskedPhoto2 = getMaskedBitmap(image, secondMask);
                    maskedPhoto2View.setImageBitmap(maskedPhoto2);
                }
                break;
        }

        // update our UI controls
        updateUIControls();
    }

    /*
     * Button Handlers
     */

    public static Bitmap getMaskedBitmap(Bitmap picture, Bitmap overlay) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            options.inMutable = true;
        }

        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // this matrix is intended to convert an RGB image into
        // an alpha mask: dstRGB = 0 and alpha = red
        ColorMatrix sRedToAlphaMatrix = new ColorMatrix(
                new float[]{
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0,
                        1, 0, 0, 0, 0
                }
        );

        final ColorMatrixColorFilter sRedToAlphaFilter = new ColorMatrixColorFilter(sRedToAlphaMatrix);

        // dest bitmap, will have the alpha mask applied, and will be returned
        Bitmap alphaMask = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);

        // create a new canvas to draw on the destination bitmap
        Canvas c = new Canvas(alphaMask);

        // draw without density scaling
        c.setDensity(0);

        // draw the source picture as-is onto the destination canvas
        c.drawBitmap(picture, 0, 0, null);

        // now paint the mask image, with the ColorFilter & Xfer
        Paint alphaPaint = new Paint();

        //set the color filter for all pixels
        alphaPaint.setColorFilter(sRedToAlphaFilter);

        // Set the xfermode that will use the filtered mask as an alpha mask
        alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // draw the mask scaled onto the dest bitmap, keeping the picture only where the mask is set
        c.drawBitmap(overlay, null, new Rect(0, 0, alphaMask.getWidth(), alphaMask.getHeight()), alphaPaint);

        return alphaMask;
    }

    public void takePicture(View view) {
        cameraReady = false;
        // Disabled until the fragment reports ready again; the fragment receives true for PHOTO1
        // and PHOTO2 and false for COMPLETE.
        triggerButton.setEnabled(cameraReady);
        ((CameraFragment) getSupportFragmentManager().findFragmentById(R.id.camera_fragment)).takePicture(compositionStage != SMCompositionStage.COMPLETE);
    }

    public void toggleOverlay(View view) {
        // Wraps to 0 past the last mask; with no masks, 1 >= 0 also resets the index to 0.
        currentOverlayIndex++;
        if (currentOverlayIndex >= overlayImages.size()) {
            currentOverlayIndex = 0;
        }

        // In PHOTO1 no shot has been masked yet, so the new index only takes effect at the next
        // capture.
        switch (compositionStage) {
            case PHOTO2:
            case COMPLETE:
                displayMaskedPhoto();
                break;
        }
    }

    public void changeCamera(View view) {
        ((CameraFragment) getSupportFragmentManager().findFragmentById(R.id.camera_fragment)).changeCamera();
    }

    public void changeFlashMode(View view) {
        ((CameraFragment) getSupportFragmentManager().findFragmentById(R.id.camera_fragment)).changeFlashMode();
    }

    public void chooseImage(View view) {
        Intent gallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                imageUriFromPickImage = data.getData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void displayMaskedPhoto() {

        // COMPLETE falls through into PHOTO2 on purpose, so in COMPLETE both shots are remasked
        // and in PHOTO2 only the first.
        switch (compositionStage) {

            case COMPLETE:
                if (!overlayImages.isEmpty() && rawPhoto2 != null) {
                    maskedPhoto2 = getMaskedBitmap(rawPhoto2, overlayImages.get(currentOverlayIndex < overlayImages.size() - 1 ? currentOverlayIndex + 1 : 0));
                }
            case PHOTO2:
                if (!overlayImages.isEmpty() && rawPhoto1 != null) {
                    maskedPhoto1 = getMaskedBitmap(rawPhoto1, overlayImages.get(currentOverlayIndex));
                }
                break;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same fall-through: COMPLETE updates both views and PHOTO2 only the first.
                switch (compositionStage) {
                    case COMPLETE:
                        if (maskedPhoto2View != null) {
                            maskedPhoto2View.setImageBitmap(maskedPhoto2);
                        }
                    case PHOTO2:
                        if (maskedPhoto1 != null) {
                            maskedPhoto1View.setImageBitmap(maskedPhoto1);
                        }
                        break;
                }
            }
        });
    }

    public void goBackOne(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Back undoes one stage and recycles that stage's bitmaps; only in PHOTO1 does it leave
        // the activity.
        switch (compositionStage) {
            case PHOTO2:
                compositionStage = SMCompositionStage.PHOTO1;
                if (maskedPhoto1 != null) {
                    maskedPhoto1.recycle();
                }
                maskedPhoto1 = null;
                if (rawPhoto1 != null) {
                    rawPhoto1.recycle();
                }
                rawPhoto1 = null;
                maskedPhoto1View.setImageBitmap(null);
                updateUIControls();
                break;
            case COMPLETE:
                compositionStage = SMCompositionStage.PHOTO2;
                if (maskedPhoto2 != null) {
                    maskedPhoto2.recycle();
                }
                maskedPhoto2 = null;
                if (rawPhoto2 != null) {
                    rawPhoto2.recycle();
                }
                rawPhoto2 = null;
                maskedPhoto2View.setImageBitmap(null);
                updateUIControls();
                break;
            default:
                super.onBackPressed();
        }
    }

    public void startFromBeginning(View view) {
        // Resets to PHOTO1 and recycles all four bitmaps in one step, unlike onBackPressed which
        // undoes one stage.
        compositionStage = SMCompositionStage.PHOTO1;

        if (maskedPhoto2 != null) {
            maskedPhoto2.recycle();
        }
        maskedPhoto2 = null;
        if (rawPhoto2 != null) {
            rawPhoto2.recycle();
        }
        rawPhoto2 = null;
        maskedPhoto2View.setImageBitmap(null);

        if (maskedPhoto1 != null) {
            maskedPhoto1.recycle();
        }
        maskedPhoto1 = null;
        if (rawPhoto1 != null) {
            rawPhoto1.recycle();
        }
        rawPhoto1 = null;
        maskedPhoto1View.setImageBitmap(null);

        updateUIControls();
    }

    public void closeActivity(View view) {
        finish();
    }

    /*
     * UI Helpers
     */

    private void updateUIControls() {

        // runOnUiThread runs the block at once on the UI thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (compositionStage) {

                    case PHOTO1:
                        triggerButton.setVisibility(View.VISIBLE);
                        triggerButton.setEnabled(cameraReady);
                        refreshButton.setVisibility(View.GONE);

                        backButton.setVisibility(View.INVISIBLE);

                        chooseImageButton.setVisibility(View.VISIBLE);
                        chooseImageButton.setEnabled(cameraReady);

                        shareButton.setVisibility(View.GONE);
                        changeCameraButton.setVisibility(View.VISIBLE);
                        changeCameraButton.setEnabled(cameraReady);
                        ((CameraFragment) getSupportFragmentManager().findFragmentById(R.id.camera_fragment)).setFlashButtonState();
                        break;

                    case PHOTO2:
                        triggerButton.setVisibility(View.VISIBLE);
                        triggerButton.setEnabled(cameraReady);
                        refreshButton.setVisibility(View.GONE);

                        backButton.setVisibility(View.VISIBLE);
                        backButton.setEnabled(cameraReady);

                        chooseImageButton.setVisibility(View.VISIBLE);
                        chooseImageButton.setEnabled(cameraReady);

                        shareButton.setVisibility(View.GONE);
                        changeCameraButton.setVisibility(View.VISIBLE);
                        changeCameraButton.setEnabled(cameraReady);
                        ((CameraFragment) getSupportFragmentManager().findFragmentById(R.id.camera_fragment)).setFlashButtonState();
                        break;

                    case COMPLETE:
                        triggerButton.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.VISIBLE);

                        backButton.setVisibility(View.VISIBLE);

                        chooseImageButton.setVisibility(View.GONE);

                        shareButton.setVisibility(View.VISIBLE);

                        flashButton.setVisibility(View.GONE);
                        changeCameraButton.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    enum SMCompositionStage {
        /**
         * Stage order: PHOTO1 waits for the first shot, PHOTO2 for the second, and COMPLETE has
         * both shots and allows sharing.
         */
        PHOTO1, PHOTO2, COMPLETE
    }

    class BitmapDelegate extends ImageViewDelegate {

        public BitmapDelegate(Activity activity) {
            super(activity, maskedPhoto1View, true);
        }

        @Override
        public void success(Bitmap response) {
            // Masks are appended in the order success is called, which is the order
            // currentOverlayIndex walks.
            overlayImages.add(response);
        }
    }

}
