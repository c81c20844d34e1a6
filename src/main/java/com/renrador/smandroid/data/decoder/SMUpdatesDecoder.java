/*
 * Decodes an SMUpdatesContainer with the shared server Gson, plus an adapter that decodes each
 * SMArticle in it with its own SMArticleDecoder. Each article's itemType therefore picks its
 * subclass and date handling.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renrador.smandroid.data.dom.SMUpdatesContainer;
import com.renrador.smandroid.data.dom.article.SMArticle;

import java.lang.reflect.Type;

public class SMUpdatesDecoder extends SMSimpleDecoder<SMUpdatesContainer> {

	@Override
	protected GsonBuilder getGsonBuilder() {
		return super.getGsonBuilder().registerTypeAdapter(SMArticle.class, new SMArticleAdapter());
	}

	/**
	 * A new decoder per article reparses that article's item type. A null from decode leaves the
	 * entry null.
	 */
	private class SMArticleAdapter implements JsonDeserializer<SMArticle> {
		@Override
		public SMArticle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return new SMArticleDecoder(json).decode();
		}
	}
}
