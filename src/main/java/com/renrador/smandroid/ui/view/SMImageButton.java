/*
 * Image view that darkens its drawable while pressed, as touch feedback. Every constructor
 * installs the same touch listener. It applies a lighting filter on press and removes it on
 * release, on cancel, on an outside touch, or when a move leaves the visible bounds. The listener
 * returns false, so the view's normal touch handling, including click listeners, still runs.
 */
package com.renrador.smandroid.ui.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SMImageButton extends ImageView {

    /**
     * Multiplier for LightingColorFilter: each RGB channel is scaled by 0x6d/255 with nothing
     * added, so a full 255 channel drops to 109.
     */
    protected static final Integer COLOR_FILTER = 0x6d6d6d;
    
    public SMImageButton(Context context) {
        super(context);
        setOnTouchListener();
    }

    public SMImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener();
    }

    public SMImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener();
    }

    private void setOnTouchListener() {
        OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView iv = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setColorFilter(iv, COLOR_FILTER);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Rect r = new Rect();
                        iv.getLocalVisibleRect(r);
                        // Once the finger slides outside, the darkening is dropped, and it is not
                        // restored if the finger slides back in.
                        if(!r.contains((int) event.getX(), (int) event.getY())) {
                            setColorFilter(iv, null);
                        }
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setColorFilter(iv, null);
                        break;
                }
                return false;
            }
        };

        setOnTouchListener(touchListener);
    }

    private void setColorFilter(ImageView v, Integer filter) {
        Drawable image = v.getDrawable();
        // A view without a drawable is left unchanged; invalidateSelf makes the drawable redraw
        // with the new filter.
        if (image != null) {
            if(filter == null) {
                image.clearColorFilter();
            } else {
                LightingColorFilter darken = new LightingColorFilter(filter, 0);
                image.setColorFilter(darken);
            }
            image.invalidateSelf();
        }
    }
}
