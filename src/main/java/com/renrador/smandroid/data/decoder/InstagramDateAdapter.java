/*
 * Gson deserializer that reads a date stored as a JSON number and converts it with
 * SMArticleInstagram's helper.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.renrador.smandroid.data.dom.article.SMArticleInstagram;

import java.lang.reflect.Type;
import java.util.Date;

public class InstagramDateAdapter implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// getAsLong throws on values that are not numeric. How the number maps to a Date is left
		// to the helper.
		return SMArticleInstagram.getDateFromJsonDate(json.getAsLong());
	}

}
