package com.lanmeza.boltbml.view.textviewplus;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Process-wide singleton that caches one Typeface per raw resource id, so each font resource is
 * copied and loaded at most once.
 */
public class FontFactory {

    private static FontFactory instance = new FontFactory();

    private SparseArray<Typeface> fontMap = new SparseArray<>();

    private FontFactory() {

    }

    public static FontFactory getInstance() {
        return instance;
    }


    /**
     * Returns the cached Typeface for a raw resource id, loading it on first use. The cache is
     * only read and written under the lock; copy or load failures propagate to the caller.
     */
    public Typeface getFont(Context context,int asset) throws Exception {
        Typeface tf;
        synchronized (fontMap) {
            tf = fontMap.get(asset);
        }

        if(tf==null) {
            synchronized (fontMap) {
                // Checked again under the lock so that threads missing at the same moment copy and
                // load the resource only once.
                tf = fontMap.get(asset);
                if(tf==null) {
                    // Typeface can only be created from a file path, so copy the raw resource to a temp file first
                    final String tempFontPath = context.getCacheDir() + "/tmp" + Integer.toString(asset) + System.currentTimeMillis() + ".raw";
                    File tempFile = new File(tempFontPath);
                    FileOutputStream out = new FileOutputStream(tempFile);
                    InputStream is = null;
                    try {
                        is = context.getResources().openRawResource(asset);
                        IOUtils.copy(is, out);
                        IOUtils.closeQuietly(out);
                        IOUtils.closeQuietly(is);
                        tf = Typeface.createFromFile(tempFile);
                        fontMap.put(asset,tf);
                    } finally {
                        IOUtils.closeQuietly(out);
                        IOUtils.closeQuietly(is);
                        tempFile.delete();
                    }
                }
            }
        }
        return tf;

    }
}
