/*
 * Builds a group field whose subFields maps go through the same type dispatch, so field sets nest
 * as deep as the input does.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlFieldSet;

import java.util.List;
import java.util.Map;

public class BBBmlFieldSetNode extends BmlFieldSet {
	private static final long serialVersionUID = -6040575202143348470L;

	public BBBmlFieldSetNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> subFields = (List<Map<String, Object>>)map.get("subFields");
		setSubFields(BBBmlUtils.nodeListFromMapList(subFields));
	}
}
