/*
 * Guice module whose configure is empty, so it adds no bindings.
 */
package com.renrador.smandroid;

import com.google.inject.AbstractModule;

public class SMAndroidModule extends AbstractModule {

	@Override
	protected void configure() {

	}

}
