/*
 * Builds a yes/no field from a map: first the shared id, name and rules, then a subtitle, then two
 * separate child lists for the selected and unselected states.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlBooleanField;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BBBmlBooleanNode extends BmlBooleanField {
	private static final long serialVersionUID = -855758767933277674L;

	public BBBmlBooleanNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
		setSubtitle(MapUtils.getString(map, "subtitle"));
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> isSelectedSubFields = (List<Map<String, Object>>)map.get("isSelectedSubFields");
		setIsSelectedSubFields(BBBmlUtils.nodeListFromMapList(isSelectedSubFields));
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> isNotSelectedSubFields = (List<Map<String, Object>>)map.get("isNotSelectedSubFields");
		setIsNotSelectedSubFields(BBBmlUtils.nodeListFromMapList(isNotSelectedSubFields));
	}
}
