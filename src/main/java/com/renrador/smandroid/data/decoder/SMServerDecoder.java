/*
 * Static source of the Gson setup shared by the server decoders: dates are read and written in the
 * pattern yyyyMMdd'T'HH:mm:ss and interpreted in GMT.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public abstract class SMServerDecoder {

	public static Gson getGson(){
		return getBuilder().create();
	}

	/**
	 * Returns a fresh builder on every call, so a subclass can add adapters without affecting
	 * other decoders.
	 */
	public static GsonBuilder getBuilder(){
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Date.class, new DefaultDateAdapter(
				"yyyyMMdd'T'HH:mm:ss",
				"GMT"));
		return builder;
	}
}
