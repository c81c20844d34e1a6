/*
 * RelativeLayout subclass that only forwards its three constructors and adds no behavior, so
 * creating it from code or XML yields a plain RelativeLayout.
 */
package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SMStreamTileView extends RelativeLayout {

    public SMStreamTileView(Context context) {
        super(context);
    }

    public SMStreamTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMStreamTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
