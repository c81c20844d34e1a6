/*
 * Builds a dropdown field the same way as the radio field, but keeps its options in its own list.
 * The getter and setter are overridden, so all option reads and writes go through that list.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlOptionField;
import com.mirivo.commons.bml.field.BmlSelectField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class BBBmlSelectNode extends BmlSelectField {
	private static final long serialVersionUID = 9106496557903636981L;
	
	/**
	 * This initializer runs before the constructor body, and the list is then replaced by the one
	 * set in the constructor.
	 */
	private List<BmlOptionField> options = new ArrayList<>();
	
	public BBBmlSelectNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
		setOptions(new ArrayList<>());

		@SuppressWarnings("unchecked")
		List<Map<String, Object>> opList = (List<Map<String, Object>>)map.get("options");
		if (opList != null) {
			for (Map<String, Object> op:opList) {
				CollectionUtils.addIgnoreNull(getOptions(), new BBBmlOptionNode(op));
			}
		}
	}
	
	@Override
	public List<BmlOptionField> getOptions() {
		return options;
	}
	
	@Override
	public void setOptions(List<BmlOptionField> options) {
		this.options = options;
	}
}
