/*
 * Gson deserializer that maps a JSON string to an enum constant by name after upper-casing it, so
 * lower-case or mixed-case values still match.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Locale;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class EnumTypeUppercaseAdapter<T extends Enum> implements JsonDeserializer<T> {
	@Override
	public T deserialize(JsonElement json, Type classOfT, JsonDeserializationContext context) throws JsonParseException {
		// The string "video" becomes the constant VIDEO. EnumUtils.getEnum returns null instead of
		// throwing when no constant has that name. Locale.ROOT keeps upper-casing independent of
		// the device language.
		return (T) EnumUtils.getEnum((Class) classOfT, StringUtils.upperCase(json.getAsString(), Locale.ROOT));
	}
}
