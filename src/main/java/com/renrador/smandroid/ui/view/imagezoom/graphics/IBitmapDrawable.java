/*
 * Contract for objects that expose their Bitmap through getBitmap.
 */
package com.renrador.smandroid.ui.view.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {

    public Bitmap getBitmap();
}
