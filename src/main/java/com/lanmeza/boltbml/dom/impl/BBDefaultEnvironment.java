/*
 * Environment fixed to BBDefaultApiRequestFactory that adds no behaviour of its own beyond the
 * Android environment. It overrides child creation so that children keep this concrete type.
 */
package com.lanmeza.boltbml.dom.impl;

import android.app.Activity;

import com.lanmeza.boltbml.api.BBDefaultApiRequestFactory;
import com.lanmeza.boltbml.config.BBConfigFactory;
import com.lanmeza.boltbml.view.factory.BBViewFactory;

public class BBDefaultEnvironment extends BBAndroidEnvironment<BBDefaultApiRequestFactory>{


	public BBDefaultEnvironment(Activity activity, BBConfigFactory confFac, BBViewFactory viewFac, BBDefaultApiRequestFactory apiRequestFactory, String previousStackEnvDataId, String proxyEnvDataId) {
		super(activity, confFac, viewFac, apiRequestFactory, previousStackEnvDataId, proxyEnvDataId);
	}

	public BBDefaultEnvironment(BBDefaultEnvironment env) {
		super(env);
	}

	/**
	 * Covariant override: callers get a BBDefaultEnvironment copy that shares this environment's
	 * activity and environment key.
	 */
	@Override
	public BBDefaultEnvironment createChildEnvironment() {
		return new BBDefaultEnvironment(this);
	}
}
