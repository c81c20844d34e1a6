package com.lanmeza.boltbml.dom;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltbml.config.BBSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.util.Ln;

/**
 * Helper functions for other classes
 */
public abstract class BBUtils {

	public static boolean debugMode = true;

	/**
	 * Create a BBConfigInstance based on the value in "map" found at "key" using
	 * the given BBConfig class to interpret the value
	 */
	public static <R extends BBBaseConfigInstance, T extends BBBaseConfigItem<R>> R initInstanceFromKey(
			final String key,
			final Class<T> typeClass,
			final Map<String, Object> map,
			final BBEnvironment env
	) {

		// Returns null when the key is missing or maps to null, without calling the type class.
		return map.get(key) != null ? BBUtils.initInstanceFromMap(
				typeClass,
				map.get(key),
				env
		)
				: null;
	}

	/**
	 * Create a BBConfig instance but does not added it as a child
	 */
	public static <R extends BBBaseConfigInstance, T extends BBBaseConfigItem<R>> R initInstanceFromMap(
			final Class<T> typeClass, final Object map,
			final BBEnvironment env) {

		try {

			// typeClass needs a public constructor taking one Object. Any failure, including
			// inside getInstance, is rethrown unchecked with a debug dump of the map.
			return ((BBBaseConfigItem<R>) typeClass.getConstructor(Object.class)
					.newInstance(map)).getInstance(env);
		} catch (final Exception e) {

			throw new RuntimeException(
					String.format(
							"Failed to instantiate persistentClass of type %s using map: %s",
							typeClass.getName(), BBUtils.debug(map)), e);
		}
	}

	/**
	 * Returns JSON of object if debugMode is true, otherwise an abbreviated
	 * string. Maps containing a "did" key are reduced to that key.
	 */
	public static String debug(final Object object) {

		final String result;

		if (object != null && object instanceof Map
				&& ((Map<String, Object>) object).containsKey("did")) {

			// Checked before debugMode, so a map with "did" is always cut down to this open-ended
			// fragment, whatever the mode.
			result = String.format("{\"did\":\"%s\"...",
					MapUtils.getString((Map<String, Object>) object, "did"));
		} else if (object != null && BBUtils.debugMode) {

			String jsonString = null;
			try {

				final ObjectMapper m = new ObjectMapper();
				jsonString = m.writeValueAsString(object);
			} catch (final JsonProcessingException e) {
				// If JSON serialization fails, toString is used instead.
				jsonString = object.toString();
			}

			result = jsonString;
		} else {

			// Output is at most 100 characters, ellipsis included. A null object gives "null".
			result = StringUtils.abbreviate(String.valueOf(object), 100);
		}

		return result;
	}

	/**
	 * Exports object to JSON, returning String.valueOf(object) if an exception
	 * occurs
	 */
	public static String toJson(final Object object) {

		String jsonString;
		try {

			// A new ObjectMapper is made on each call. On failure the result is String.valueOf, so
			// this never throws JsonProcessingException.
			final ObjectMapper m = new ObjectMapper();
			jsonString = m.writeValueAsString(object);
		} catch (final JsonProcessingException e) {

			jsonString = String.valueOf(object);
		}

		return jsonString;
	}

	/**
	 * Parse iso formatted date from string
	 * 
	 * ASSUMES UTC
	 */
	public static Date dateFromString(final String string) {

		Date result = null;
		if (string != null) {

			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// parse(String) need not use the whole input, so a trailing zone or fractional seconds
			// are ignored.
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", BBSettings.LOCALE);
			sdf.setTimeZone(BBSettings.TZ_UTC);
			try {

				result = sdf.parse(string);
			} catch (final ParseException e) {

				// An unparsable string is logged and gives null rather than an exception.
				Ln.w(e,
						"Failed to parse date '%s', returning null", string);
			}
		}

		return result;
	}

	/**
	 * Formats date to yyyy-MM-dd'T'HH:mm:ss in user tz timezone. Returns null if
	 * date is null
	 */
	public static String formatDate(final Date date) {

		final String result;
		if (date == null) {
			result = null;
		} else {
			final SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss", BBSettings.LOCALE);
			// Output is in the user zone. It only matches what dateFromString reads back when that
			// zone is UTC.
			sdf.setTimeZone(BBSettings.TZ_USER);
			result = sdf.format(date);
		}

		return result;
	}

	public static HashMap<String, Object> mapWithContent() {
		return null;
	}

	/**
	 * SHA hash result of concatenation of all strings in order. Returns
	 * lowercase hex format string.
	 */
	public static String shaHexJoined(final String... s) {

		// Parts are joined with no separator and null parts add nothing. So ("ab", "c"), ("a",
		// "bc") and ("ab", null, "c") all hash alike.
		final String joined = StringUtils.join(s);
		// DigestUtils.sha is SHA-1, and encodeHex gives lowercase hex by default.
		return new String(Hex.encodeHex(DigestUtils.sha(joined)));
	}
}
