/*
 * Builds a text field and maps the optional dataType string onto the text data type enum, ignoring
 * case.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlTextField;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

public class BBBmlTextNode extends BmlTextField {
	private static final long serialVersionUID = 5379136093350951048L;

	public BBBmlTextNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
		BmlTextFieldDataType dataType = EnumUtils.getEnum(BmlTextFieldDataType.class, StringUtils.upperCase(MapUtils.getString(map, "dataType"), Locale.US));
		
		// A missing or unknown name gives null, so the data type stays at the parent's value. A
		// value of 'email' is looked up as EMAIL.
		if (dataType != null) {
			setDataType(dataType);
		}
	}
}
