/*
 * Builds a month-and-year field with only the shared id, name and, where accepted, validation
 * rules.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlMMYYYYDateField;

import java.util.Map;

public class BBBmlMMYYYYNode extends BmlMMYYYYDateField {
	private static final long serialVersionUID = 7778179744182274773L;

	public BBBmlMMYYYYNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
	}
}
