/*
 * Holds one view for later retrieval; update is an empty hook.
 */
package com.lanmeza.boltbml.dom;

import android.view.View;

/**
 * Wraps a view
 * 
 */
public class BBUpdateableViewWrapper {

	private final View v;

	public BBUpdateableViewWrapper(final View v) {

		this.v = v;
	}

	public void update() {
	}

	public View getView() {
		return this.v;
	}

}
