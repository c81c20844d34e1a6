package com.renrador.smandroid.utils;

/**
 * Number parsing that gives null instead of failing.
 */
public class NumberUtils {

	/**
	 * @return the number in the (trimmed) text, or null when it is not a number
	 */
	public static Double toDouble(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Double.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
