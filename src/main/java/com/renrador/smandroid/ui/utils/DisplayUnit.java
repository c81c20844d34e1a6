/*
 * Converts between density-independent units and pixels and reads dimension resources, with one
 * constant per source unit. Both constants read the application's display metrics, so
 * SMAndroid.getApplication() must return the application the first time the class is used.
 */
package com.renrador.smandroid.ui.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.renrador.smandroid.SMAndroid;

/**
 * Converts screen Dp to pixels for different densities
 * 
 */

public enum DisplayUnit {

	DP {
		@Override
		public int toPixels(float d) {
			// Scales by density and truncates: 100 dp at density 1.5 gives 150 px.
			return (int) (METRICS.density * d);
		}

		@Override
		public float getFromResource(int resId) {
			return RESOURCES.getDimension(resId);
		}

		@Override
		public float toDps(int px) {
			return px;
		}

	},
	PX {
		@Override
		public int toPixels(float d) {
			return (int) d;
		}

		@Override
		public float getFromResource(int resId) {
			return RESOURCES.getDimensionPixelSize(resId);
		}

		@Override
		public float toDps(int px) {
			return px / METRICS.density;
		}

	};

	private static final Resources RESOURCES = SMAndroid.getApplication().getResources();
	private static final DisplayMetrics METRICS = RESOURCES.getDisplayMetrics();

	public abstract int toPixels(float d);

	public abstract float toDps(int px);

	public abstract float getFromResource(int resId);

}
