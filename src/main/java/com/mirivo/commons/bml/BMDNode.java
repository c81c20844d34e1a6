package com.mirivo.commons.bml;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class BMDNode extends TreeMap<String, Object> {

	private static final long serialVersionUID = -8239698617221950811L;

	/**
	 * Returns a String representation of the attribute referenced by `key`
	 * 
	 * @param key
	 * @return String
	 */
	public String getString(String key) {
		// A missing key returns null; a stored value that is not a String throws
		// ClassCastException.
		final String stringValue = (String)this.get(key);
		return stringValue;
	}

	/**
	 * Returns a List of String representation of the comma-separated attribute referenced by `key`,
	 * or null if there are no values
	 * 
	 * @param key
	 * @return List<String>
	 */
	public List<String> getStringList(String key) {
		final String value = this.getString(key);
		final String[] tokens = StringUtils.split(value, ",");
		
		// Null, empty or comma-only values give null, not an empty list. Adjacent commas collapse
		// and tokens are not trimmed, so "a,,b" gives [a, b].
		return ArrayUtils.isNotEmpty(tokens) ? Arrays.asList(tokens) : null;
	}
}
