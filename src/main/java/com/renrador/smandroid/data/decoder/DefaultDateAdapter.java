/*
 * Converts Gson date values in both directions through one SimpleDateFormat, built from a pattern
 * and an optional time zone given by the caller. Reading and writing therefore use the same text
 * form.
 */
package com.renrador.smandroid.data.decoder;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DefaultDateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
	
	private SimpleDateFormat isoFormat;

	public DefaultDateAdapter(String dateFormat, String timeZoneId){
		// Locale.ENGLISH makes month and day names parse and format the same whatever the device
		// language is.
		isoFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH); 
		
		// A null zone id leaves the formatter on the JVM's default time zone.
		if(timeZoneId != null){
			isoFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
	}
	
	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {  

		try { 
			// Text that does not match the pattern is rethrown as Gson's JsonParseException, which
			// aborts the whole fromJson call.
			return isoFormat.parse(json.getAsString());  
		} catch (ParseException e) {  
			throw new JsonParseException(e);  
		} 
	}
	
	@Override
	public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
		String json = isoFormat.format(date);
		return new JsonPrimitive(json);
	}
}
