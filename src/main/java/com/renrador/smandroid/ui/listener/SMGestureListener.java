/*
 * Turns raw touches into a downward-swipe callback. As a View.OnTouchListener it passes every
 * event to its own GestureDetector, which calls onFling back on this same object. onFling accepts
 * only a long, fast, mostly vertical downward fling and then calls onTouchGestureFlingDown, which
 * subclasses override; the base version returns false, so the event is reported as unconsumed.
 */
package com.renrador.smandroid.ui.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renrador.smandroid.ui.utils.DisplayUnit;

import roboguice.util.Ln;

public class SMGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener{

	protected static final float SWIPE_MIN_VELOCITY = DisplayUnit.DP.toPixels(100);	

	protected static final float SWIPE_MIN_DISTANCE = DisplayUnit.DP.toPixels(200);

	private static final float SWIPE_MAX_DISTANCE_ON_OTHER_AXIS = DisplayUnit.DP.toPixels(100);
	
	
	
	private Context context;

	private GestureDetector gd;

	public SMGestureListener(Context context) {
		this.gd = new GestureDetector(context, this);
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean r = false;
		if (e1 != null && e2 != null) {
			boolean farEnoughDown = e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE;
			boolean fastEnough = Math.abs(velocityY) > SWIPE_MIN_VELOCITY;
			boolean mostlyVertical = Math.abs(e2.getY() - e1.getY()) >  Math.abs(e2.getX() - e1.getX());
			boolean littleSideways = Math.abs(e2.getX() - e1.getX()) < SWIPE_MAX_DISTANCE_ON_OTHER_AXIS;
			// All four tests must hold. At density 2 the distance threshold is 400 px, the
			// sideways limit 200 px and the speed threshold 200 px/s: a drag from y 100 to y 600
			// with 50 px sideways passes, but the same drag upward fails farEnoughDown, because
			// only the velocity test uses an absolute value.
			if (farEnoughDown && mostlyVertical && littleSideways && fastEnough) {
				Ln.d("Fling down. p1: %s,%s \t p2: %s,%s", e1.getX(), e1.getY(),e2.getX(), e2.getY());
				r = onTouchGestureFlingDown();
			}
		}
		return r;
	}
	
	protected boolean onTouchGestureFlingDown() {
		return false;
	}

}
