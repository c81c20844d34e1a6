/*
 * Pairs a BML definition with a map of field values and does no checking. The no-argument
 * constructor leaves both null. The other constructor and the setters store the given references,
 * so later changes to the passed map are seen through getValues.
 */
package com.lanmeza.boltbml.dom.bml;

import java.util.Map;

/**
 * Represents a BML form with data
 * 
 *
 */
public class BBBmlForm {

	/** Settings */
	private BBBml settings;

	/** Values */
	private Map<String, Object> values;

	public BBBmlForm() {

		// nothing

	}

	public BBBmlForm(BBBml settings, Map<String, Object> values) {
		
		this.settings = settings;
		this.values = values;
	}

	/****************************************************************************
	 * Getters and setters
	 ***************************************************************************/

	public BBBml getSettings() {
		return settings;
	}

	public void setSettings(BBBml settings) {
		this.settings = settings;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}

}
