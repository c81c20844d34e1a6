/*
 * Base for decoders that map JSON straight to one type T with Gson. The constructor finds T from
 * the subclass's generic superclass and builds the Gson through the overridable getGsonBuilder.
 * Both decode methods parse into T and pass the result through the onDecoded hook, which
 * subclasses override to post-process.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrador.smandroid.utils.TimeUtils;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.util.Date;

import roboguice.util.Ln;

public abstract class SMSimpleDecoder<T> implements SMDecoder<T>{

	protected final Class<T> typeParameterClass;
	protected Gson gson;

	/**
	 * Needs a direct subclass that fixes T: SMBannerDecoder extends SMSimpleDecoder<SMBanner>
	 * gives SMBanner. A subclass of that subclass has a plain class as its superclass, and the
	 * cast throws.
	 */
	public SMSimpleDecoder(){
		// resolves T from the concrete subclass' generic superclass
		this.typeParameterClass = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		// getGson runs here, so subclass overrides of getGsonBuilder execute before the subclass's
		// own fields are set.
		this.gson = getGson();
	}

	@Override
	public T decode(Reader reader) {
		Date start = new Date();	
		
		// Empty input yields null, which onDecoded then receives.
		T obj = gson.fromJson(reader, typeParameterClass);
		obj = onDecoded(obj);

		Ln.d("decode() finished. Type:%s; Time elapsed: %s ms;", typeParameterClass.getSimpleName(), TimeUtils.getElapsed(start));
		
		return obj;
	}
	
	public T decode(String string) {
		Date start = new Date();	
		
		T obj = gson.fromJson(string, typeParameterClass);
		obj = onDecoded(obj);
		
		Ln.v("decode() finished. Type:%s; Time elapsed: %s ms;", typeParameterClass.getSimpleName(), TimeUtils.getElapsed(start));
		
		return obj;
	}

	protected Gson getGson() {
		GsonBuilder builder = getGsonBuilder();
		return builder.create();
	}

	protected GsonBuilder getGsonBuilder() {
		return SMServerDecoder.getBuilder();
	}

	/**
	 * Hook run after every decode. The default returns the object unchanged, which may be null.
	 */
	protected T onDecoded(T object) {
		return object;
	}
}
