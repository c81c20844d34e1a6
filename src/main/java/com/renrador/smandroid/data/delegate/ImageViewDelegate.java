/*
 * Receives a bitmap load result and applies it to one image view, and shows or hides an optional
 * container depending on whether a bitmap arrived. On success the bitmap is set and both view
 * references are dropped, so each delegate serves a single result. On failure the error is logged,
 * and a decoder out-of-memory error also shows a toast and finishes the activity. In every failure
 * the container is hidden if it is still held. The scaling, aspect, round-cut and source-size
 * settings are only stored here and exposed through accessors.
 */
package com.renrador.smandroid.data.delegate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrador.smandroid.R;
import com.renrador.smandroid.data.exception.DecoderOutOfMemoryException;
import com.renrador.smandroid.ui.utils.ViewUtils;

import roboguice.util.Ln;

/**
 * Sets a retrieved bitmap on an image view and shows or hides its container.
 */
public class ImageViewDelegate implements Delegate<Bitmap> {

    private static final long serialVersionUID = 1625827483479503546L;

    private Activity activity;
    private ImageView imageView;
    private View imageContainer;
    /**
     * Defaults to true; only the boolean constructor can turn it off.
     */
    private boolean scaleImage = true;
    private boolean fixImageHeightBasedOnAspect = false;
    private boolean cutImageRound = false;

    private Integer sourceWidth;
    private Integer sourceHeight;

    public ImageViewDelegate(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    public ImageViewDelegate(Activity activity, ImageView imageView, boolean scaleImage) {
        this(activity, imageView);

        this.scaleImage = scaleImage;
    }

    public ImageViewDelegate(Activity activity, ImageView imageView, View imageContainer) {
        this(activity, imageView);

        this.imageContainer = imageContainer;
    }

    @Override
    public void success(Bitmap response) {
        // A null bitmap clears the view and, with a container, hides it as GONE.
        imageView.setImageBitmap(response);

        if (imageContainer != null) {
            imageContainer.setVisibility(response != null ? View.VISIBLE : View.GONE);
        }

        // Save some memory prematurely here and remove a strong reference to the image view.  We already have it set.
        imageView = null;
        // After this, getImageView returns null and a second success call finds no view to set; a
        // later failure finds no container to hide.
        imageContainer = null;
    }

    @Override
    public void failure(Exception e) {
        Ln.e(e, "Error retrieving image.");

        // Out-of-memory while decoding is treated as fatal for the screen: the user is told, the
        // activity is finished unless it is already finishing, and a garbage collection is
        // requested.
        if (e instanceof DecoderOutOfMemoryException) {
            ViewUtils.showToast(activity, activity.getString(R.string.error_decoder_out_of_memory), null, Toast.LENGTH_SHORT);

            if (!activity.isFinishing()) {
                activity.finish();
            }

            System.gc();
        }

        if (imageContainer != null) {
            imageContainer.setVisibility(View.GONE);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public boolean getScaleImage() {
        return scaleImage;
    }

    public boolean getFixImageHeightBasedOnAspect() {
        return fixImageHeightBasedOnAspect;
    }

    public void setFixImageHeightBasedOnAspect(boolean fixImageHeightBasedOnAspect) {
        this.fixImageHeightBasedOnAspect = fixImageHeightBasedOnAspect;
    }

    public boolean getCutImageRound() {
        return cutImageRound;
    }

    public ImageViewDelegate setCutImageRound(boolean cutImageRound) {
        this.cutImageRound = cutImageRound;
        return this;
    }

    public Integer getSourceWidth() {
        return sourceWidth;
    }

    public void setSourceWidth(Integer sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public Integer getSourceHeight() {
        return sourceHeight;
    }

    public void setSourceHeight(Integer sourceHeight) {
        this.sourceHeight = sourceHeight;
    }
}
