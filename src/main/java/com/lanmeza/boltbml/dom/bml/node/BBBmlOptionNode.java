/*
 * Builds one choice of a radio or select field, using only the shared id, name and rules setup.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlOptionField;

import java.util.Map;

public class BBBmlOptionNode extends BmlOptionField {
	private static final long serialVersionUID = 2539643646888744473L;

	public BBBmlOptionNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
	}
}
