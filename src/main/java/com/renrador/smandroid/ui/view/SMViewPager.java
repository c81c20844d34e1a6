/*
 * ViewPager that can be frozen and can feed intercepted touches to a stored gesture listener. With
 * touchEnabled false, scrollTo does nothing and interception is refused, so child views receive
 * the touches. setOnTouchListener only stores the listener, which is consulted in
 * onInterceptTouchEvent when interceptTouchEvents is on. setUpFlingDownListener turns both on, so
 * a downward fling calls onBackPressed.
 */
package com.renrador.smandroid.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renrador.smandroid.ui.listener.SMGestureListener;

public class SMViewPager extends ViewPager {

    private boolean touchEnabled = true;
    private boolean interceptTouchEvents = false;
    private OnTouchListener onTouchListener;

    public SMViewPager(Context context) {
        super(context);
    }

    public SMViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        if(touchEnabled) super.scrollTo(x, y);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener is not passed to the superclass, so it never sees ordinary touch events,
        // only those that reach interception.
        this.onTouchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = true;
        if(touchEnabled) {
            // The listener is called with a null view. If it returns true, result stays true, so
            // the pager takes the gesture and the normal paging check is skipped.
            boolean touchListenerHandled = interceptTouchEvents && onTouchListener != null && onTouchListener.onTouch(null, ev);
            if(!touchListenerHandled) {
                result = super.onInterceptTouchEvent(ev);
            }
        } else {
            result = false;
        }

        return result;
    }

    public boolean isInterceptTouchEvents() {
        return interceptTouchEvents;
    }

    public void setInterceptTouchEvents(boolean interceptTouchEvents) {
        this.interceptTouchEvents = interceptTouchEvents;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setUpFlingDownListener(final Activity activity) {
        final SMGestureListener listener = new SMGestureListener(activity) {
            @Override
            protected boolean onTouchGestureFlingDown() {
                activity.onBackPressed();
                return true;
            }
        };
        setOnTouchListener(listener);
        setInterceptTouchEvents(true);
    }
}
