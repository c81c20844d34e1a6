/*
 * Reads and writes an SMResources object with the shared server Gson, so dates use the same
 * pattern in both directions. It also serializes a set of requested resources to JSON.
 * decode(Reader) bypasses onDecoded and only times the Gson call.
 */
package com.renrador.smandroid.data.decoder;

import com.renrador.smandroid.data.dom.conf.SMResource;
import com.renrador.smandroid.data.dom.conf.SMResources;
import com.renrador.smandroid.utils.TimeUtils;

import java.io.Reader;
import java.util.Set;

import roboguice.util.Ln;

public class SMResourceDecoder extends SMSimpleDecoder<SMResources> implements SMEncoder<SMResources>{

	@Override
	public SMResources decode(Reader reader) {
		long start = TimeUtils.getNow();
		SMResources object = gson.fromJson(reader, SMResources.class);
		long elapsed = TimeUtils.getElapsed(start);
		Ln.v("decode() finished. Time elapsed: %s millis", elapsed);
		return object;
	}
	
	@Override
	public String encode(SMResources object) {
		long start = TimeUtils.getNow();
		String json = gson.toJson(object);
		long elapsed = TimeUtils.getElapsed(start);
		Ln.v("encode() finished. Time elapsed: %s millis", elapsed);
		return json;
	}
	
	/**
	 * Wraps decode, so two timing lines are logged for one parse.
	 */
	public SMResources decodeFromServer(Reader reader) {
		long start = TimeUtils.getNow();
		SMResources object = decode(reader);
		long elapsed = TimeUtils.getElapsed(start);
		Ln.v("decode() finished. Time elapsed: %s millis", elapsed);
		return object;
	}

	/**
	 * getGson() builds a new Gson from the shared builder on each call, instead of using the gson
	 * field.
	 */
	public String encodeRequestResources(Set<SMResource> reqResources){
		return getGson().toJson(reqResources);
	}


}
