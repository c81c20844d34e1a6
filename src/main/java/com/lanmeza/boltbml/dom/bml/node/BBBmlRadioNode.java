/*
 * Builds a single-choice field whose options are filled in order, one per map in the input's
 * options list.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlRadioField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class BBBmlRadioNode extends BmlRadioField {
	private static final long serialVersionUID = 5387198558669922902L;

	public BBBmlRadioNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
		// A fresh list is set before adding, so options is empty rather than null when the input
		// has none.
		setOptions(new ArrayList<>());

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> opList = (List<Map<String, Object>>)map.get("options");
		if (opList != null) {
			for (Map<String, Object> op:opList) {
				CollectionUtils.addIgnoreNull(getOptions(), new BBBmlOptionNode(op));
			}
		}
	}
}
