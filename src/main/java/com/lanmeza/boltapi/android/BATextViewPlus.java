/*
 * Text view that reads an optional ba_font resource id from its XML attributes and applies that
 * raw font resource as its typeface. A shared static font factory copies each raw resource once
 * into a folder in the app cache directory, loads a Typeface from that file and keeps it in memory
 * by resource id, so later views reuse it. Failures while loading are logged and leave the current
 * typeface in place.
 */
package com.lanmeza.boltapi.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.lanmeza.boltapi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import roboguice.util.Ln;

public class BATextViewPlus extends TextView {


    public BATextViewPlus(Context context) {
        super(context);
    }

    public BATextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public BATextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {

        // Skipped in edit mode, so layout previews keep the default typeface.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.BATextViewPlus);
        // -1 marks a missing attribute; any negative id makes the method return early, still
        // recycling the TypedArray.
        int resId = a.getResourceId(R.styleable.BATextViewPlus_ba_font, -1);

        if (resId < 0) {
            a.recycle();
            return;
        }

        setCustomFont(ctx, resId);
        a.recycle();
    }

    /**
     * Returns false if getting the font throws, leaving the current typeface; returns true after
     * setting it.
     */
    public boolean setCustomFont(Context ctx, int asset) {

        Typeface tf = null;
        try {
            tf = BAFontFactory.getInstance().getFont(ctx, asset);
        } catch (Exception e) {
            Ln.e(e, "Could not get typeface.");
            return false;
        }

        setTypeface(tf);
        return true;
    }

    private static class BAFontFactory {

        /**
         * One instance created eagerly; its font map and cache directory are shared by every
         * BATextViewPlus.
         */
        private static BAFontFactory instance = new BAFontFactory();

        private SparseArray<Typeface> fontMap = new SparseArray<Typeface>();
        private File cacheDir;

        BAFontFactory() {}

        public static BAFontFactory getInstance() {
            return instance;
        }

        public Typeface getFont(Context ctx, int asset) throws IOException {

            Typeface typeface = fontMap.get(asset);

            if (typeface == null) {

                File fontFile = getFontFile(ctx, asset);

                // Copies only when no cached file exists, so each resource is written at most once
                // per cache directory.
                if(!fontFile.exists())
                {
                    InputStream inRaw = null;
                    FileOutputStream outFile = null;
                    boolean copied = false;
                    try
                    {
                        inRaw = ctx.getResources().openRawResource(asset);
                        outFile = FileUtils.openOutputStream(fontFile);
                        IOUtils.copy(inRaw, outFile);
                        copied = true;
                        fontFile = getFontFile(ctx, asset);
                    }
                    finally
                    {
                        IOUtils.closeQuietly(outFile);
                        IOUtils.closeQuietly(inRaw);
                        // On any failure the partial file is deleted, so the next call retries the
                        // copy instead of loading a broken font.
                        if (!copied) {
                            fontFile.delete();
                        }
                    }
                }

                typeface = Typeface.createFromFile(fontFile);

                // Cached by resource id, so later lookups skip both the disk and Typeface
                // creation.
                fontMap.put(asset, typeface);
            }

            return typeface;
        }

        private File getFontFile(Context ctx, int asset) {

            // The cache directory is created lazily on first use, in a folder named after this
            // class, and then reused for every font.
            if (cacheDir == null) {
                String assetCacheDirName = BAFontFactory.class.getSimpleName();
                File assetCacheDir = new File(ctx.getCacheDir(), assetCacheDirName);
                assetCacheDir.mkdirs();
                cacheDir = assetCacheDir;
            }

            // Files are named by resource entry name; for example, a raw resource named font_bold
            // becomes font_bold in the BAFontFactory folder of the cache directory.
            String assetName = ctx.getResources().getResourceEntryName(asset);
            File fontFile = new File(cacheDir, assetName);

            return fontFile;

        }

    }
}
