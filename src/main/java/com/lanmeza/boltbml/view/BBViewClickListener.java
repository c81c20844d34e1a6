/*
 * Click listener whose onClick ignores every click; subclasses can override it.
 */
package com.lanmeza.boltbml.view;

import android.view.View;

public class BBViewClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

}
