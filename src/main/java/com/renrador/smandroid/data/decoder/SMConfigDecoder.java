/*
 * Decodes configuration JSON that arrives wrapped in an SMConfigurationContainer and returns the
 * inner SMConfiguration. Its Gson adds case-insensitive reading of location types to the shared
 * server setup.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.GsonBuilder;
import com.renrador.smandroid.data.dom.conf.SMConfiguration;
import com.renrador.smandroid.data.dom.conf.SMConfigurationContainer;
import com.renrador.smandroid.data.dom.conf.SMSettings;
import com.renrador.smandroid.utils.TimeUtils;

import java.io.Reader;

import roboguice.util.Ln;

public class SMConfigDecoder extends SMSimpleDecoder<SMConfiguration>{

	/**
	 * This runs from the base-class constructor, before any field of this class is initialised.
	 */
	@Override
	protected GsonBuilder getGsonBuilder() {
		GsonBuilder builder = super.getGsonBuilder();
        builder.registerTypeAdapter(SMSettings.SMLocations.SMRegion.SMLocation.SMLocationType.class,
                new EnumTypeUppercaseAdapter<SMSettings.SMLocations.SMRegion.SMLocation.SMLocationType>());
		return builder;
	}
	
	@Override
	public SMConfiguration decode(Reader reader) {
		long start = TimeUtils.getNow();
		SMConfigurationContainer configuration = gson.fromJson(reader, SMConfigurationContainer.class);
		long elapsed = TimeUtils.getElapsed(start);
		Ln.v("decode() finished. Time elapsed: %s millis", elapsed);
		// Gson yields null for empty input, and that null is passed through.
		return configuration != null ? configuration.getConfiguration() : null;
	}
}
