package com.lanmeza.boltapi;

import com.lanmeza.boltbml.BBVersion;

/**
 *
 * Holds the API SDK version and copies it into {@link BBVersion} API_SDK_VERSION when the class is loaded
 *
 */
public final class BAVersion {

	/**
	 * BOLT API SDK version.
	 */
	public static final String API_SDK_VERSION = "000003";

	static {
		// API_SDK_VERSION is a compile-time constant, so reading it does not load this class. The
		// copy happens only when something else initializes BAVersion.
		BBVersion.API_SDK_VERSION = BAVersion.API_SDK_VERSION;
	}

	private BAVersion() {
	}
}
