package com.renrador.smandroid.ui.factory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import roboguice.util.Ln;

/**
 * BitmapFactory provides helpers for decoding and transforming Bitmap objects.
 */
public class BitmapFactory extends android.graphics.BitmapFactory {

//  ------------------------------------------------------------------------
//  INNER CLASS
//  ------------------------------------------------------------------------

    /**
     * Class: ScaledData wrap response of calculateDecodingData
     * @see #calculateDecodingData(int, int, Integer, Integer, boolean)
     */
    public static class ScaledData {

        /**
         * scale is the factor relative to the source, inSampleSize is the decoder subsampling, and
         * loadWidth/loadHeight is the final bitmap size.
         */
        public float scale;
        public int inSampleSize;
        public int loadWidth;
        public int loadHeight;
        @Override public String toString() {
            StringBuilder b = new StringBuilder();
            b.append("ScaledData [scale=").append(scale).append(", inSampleSize=").append(inSampleSize).append(", loadWidth=")
                    .append(loadWidth).append(", loadHeight=").append(loadHeight).append("]");
            return b.toString();
        }
    }

    /**
     * Class: DecodeResponse wrap response of {@link #decodeSampledStream(File, Integer, Integer)}
     * @see #decodeSampledStream(File, Integer, Integer)
     */
    public static class DecodeResponse {
        public Bitmap bitmap;
        public boolean isResized;
        public DecodeResponse(Bitmap bitmap, boolean isResized) {
            this.bitmap = bitmap;
            this.isResized = isResized;
        }
    }

//  ------------------------------------------------------------------------
//  ... UTILITY METHODS
//  ------------------------------------------------------------------------

    /**
     * Method createRoundedImage create a rounded image for avatar with low resolution such as 50-100 px.
     * @param bitmap Bitmap instance of bitmap to transform to round one
     * @return Bitmap instance of bitmap which is transformed to rounded one
     * @throws IOException
     */
    public static synchronized Bitmap createRoundedImage(Bitmap bitmap) throws IOException {
        // A null input returns null.
        Bitmap output = null;
        if (bitmap != null) {
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            // The radius is half the shorter side, so a non-square bitmap keeps only a centred
            // circle and the rest stays transparent.
            final int radius = Math.min(h / 2, w / 2);
            output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint p = new Paint();
            // prepare canvas for transfer
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            final Canvas c = new Canvas(output);
            // Clears to fully transparent so pixels outside the circle stay empty under SRC_IN.
            c.drawARGB(0, 0, 0, 0);
            c.drawCircle(w / 2, h / 2, radius, p);
            // draw bitmap
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(bitmap, 0, 0, p);
            // The input bitmap is recycled here, so callers must not use it after this call.
            bitmap.recycle();
        }
        return output;
    }

    /**
     * The image will be loaded for screen with low quality. It may be sufficient.
     * You may need to re-use bitmap from response instead of use same file as this function over and over again.
     * Important: A proportion of input image will be keeped.
     * @param file File instance of the photo to decode
     * @param targetW request image width
     * @param targetH request image height
     * @return instance of DecodeResponse wrapping the decoded Bitmap
     * @throws IOException
     */
    public static synchronized DecodeResponse decodeSampledStream(File file, Integer targetW, Integer targetH) throws IOException {
        InputStream is = null;
        try {
            // detect info from image
            is = new FileInputStream(file);
            BitmapFactory.Options decodeOptionsOnly = new BitmapFactory.Options();
            decodeOptionsOnly.inDither = false;
            // The first pass reads only the dimensions into outWidth/outHeight and allocates no
            // pixels.
            decodeOptionsOnly.inJustDecodeBounds = true;
            decodeOptionsOnly.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeStream(is, null, decodeOptionsOnly);
            // calculate the scale and scaled size for bitmap
            final int srcW = decodeOptionsOnly.outWidth;
            final int srcH = decodeOptionsOnly.outHeight;
            final ScaledData scaledData = calculateDecodingData(srcW, srcH, targetW, targetH);
            // load rough bitmap
            decodeOptionsOnly.inSampleSize = scaledData.inSampleSize;
            decodeOptionsOnly.inJustDecodeBounds = false;
            IOUtils.closeQuietly(is);
            is = new FileInputStream(file);
            final Bitmap roughBitmap = BitmapFactory.decodeStream(is, null, decodeOptionsOnly);
            // process the final bitmap
            final Integer rbW = roughBitmap == null ? null : roughBitmap.getWidth();
            final Integer rbH = roughBitmap == null ? null : roughBitmap.getHeight();
            // A scale of 1 means no downscaling was requested, so the subsampled bitmap is
            // returned as is.
            final boolean needResize = scaledData.scale != 1;
            final boolean canResize = (roughBitmap != null && rbW > 0 && rbH > 0);

            Bitmap correctSize = null;
            if (needResize && canResize) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(roughBitmap, scaledData.loadWidth, scaledData.loadHeight, true);
                correctSize = resizedBitmap;
                Ln.d("decodeSampledStream(%s,%s); resizedBitmap : %s,%s; targetSize : %s,%s;",
                        srcW, srcH, resizedBitmap.getWidth(), resizedBitmap.getHeight(), targetW, targetH);
            } else {
                correctSize = roughBitmap;
                Ln.d("decodeSampledStream(%s,%s); roughBitmap : %s,%s; targetSize : %s,%s;",
                        srcW, srcH, rbW, rbH, targetW, targetH);
            }

            return new DecodeResponse(correctSize, needResize && canResize);

        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * @param srcW source image width
     * @param srcH source image height
     * @param targetW request image width
     * @param targetH request image height
     * @return a scaled data instance which can be used for loading rough image
     * @see #calculateDecodingData(int, int, Integer, Integer, boolean)
     */
    public static ScaledData calculateDecodingData(int srcW, int srcH, final Integer targetW, final Integer targetH) {
        return calculateDecodingData(srcW, srcH, targetW, targetH, false);
    }

    /**
     * This method will calculate the scale and scaled size of a target image for specific data.
     * Note: An image will be kept while its size smaller than target size although we request so.
     * @param srcW the width of source image
     * @param srcH the height of source image
     * @param targetW the request width of target image
     * @param targetH the request height of target image
     * @return a scale data instance
     * @see BitmapFactory#decodeSampledStream(File, Integer, Integer)
     */
    public static ScaledData calculateDecodingData(int srcW, int srcH, final Integer targetW, final Integer targetH, boolean fitImage) {
        ScaledData out = new ScaledData();
        // The source sizes must be positive; a zero height makes the ratio non-finite.
        float srcRatio = (float) srcW / srcH;
        float wScale = 1;
        float hScale = 1;
        int wWidth = srcW;
        int wHeight = srcH;
        int hWidth = srcW;
        int hHeight = srcH;
        // Without fitImage, an axis is only ever scaled down. A target larger than the source
        // leaves that axis at scale 1 and source size.
        if (targetW != null && targetW > 0) {
            float wScaleTmp = (float)(targetW)/(float)srcW;
            if (wScaleTmp < 1 || fitImage) {
                wScale = wScaleTmp;
                wWidth = targetW;
                wHeight = (int)(wWidth/srcRatio);
            }
        }
        if (targetH != null && targetH > 0) {
            float hScaleTmp = (float)(targetH)/(float)srcH;
            if (hScaleTmp < 1 || fitImage) {
                hScale = hScaleTmp;
                hHeight = targetH;
                hWidth = (int)(hHeight*srcRatio);
            }
        }
        // scale and size both come from the axis with the larger scale. For example, a 2000x1000
        // source with a 500x500 target gives scale 0.5 and a load size of 1000x500.
        out.scale = wScale > hScale ? wScale : hScale;
        out.loadWidth = wScale > hScale ? wWidth : hWidth;
        out.loadHeight = wScale > hScale ? wHeight : hHeight;
        if(fitImage) {
            // With fitImage, the axis whose result fits inside both targets is used, preferring
            // the larger scale when both fit. For 2000x1000 into 500x500, only the width axis
            // fits, giving scale 0.25 and 500x250. Both targets must be non-null in this mode.
            boolean canUseH = hWidth <= targetW && hHeight <= targetH;
            boolean canUseW = wWidth <= targetW && wHeight <= targetH;
            if(canUseH && canUseW) {
                out.scale = wScale > hScale ? wScale : hScale;
                out.loadWidth = wScale > hScale ? wWidth : hWidth;
                out.loadHeight = wScale > hScale ? wHeight : hHeight;
            } else if(canUseH) {
                out.scale = hScale;
                out.loadWidth = hWidth;
                out.loadHeight = hHeight;
            } else if(canUseW) {
                out.scale = wScale;
                out.loadWidth = wWidth;
                out.loadHeight = wHeight;
            }
        }
        // The decoder's inSampleSize is kept at 1 or more.
        out.inSampleSize = Math.max(1, (int) Math.floor(1 / out.scale));

        Ln.d("calculateDecodingData(src[%s,%s]; tarW[%s,%s] = %s", srcW, srcH, targetW, targetH, out);
        return out;
    }
}
