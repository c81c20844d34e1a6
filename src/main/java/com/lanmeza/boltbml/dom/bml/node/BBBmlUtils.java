/*
 * Turns parsed maps into field objects. nodeFromMap picks a node class from the map's type, and
 * each node constructor calls initField for id, name and validation rules. Container nodes call
 * nodeListFromMapList for their children, which recurses back into nodeFromMap.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlField;
import com.mirivo.commons.bml.field.BmlFieldValidationRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public abstract class BBBmlUtils {
	public static List<BmlField> nodeListFromMapList(List<Map<String, Object>> mapList) {
		List<BmlField> nodes = new ArrayList<>();

		if (mapList != null) {
			for (Map<String, Object> map:mapList) {
				CollectionUtils.addIgnoreNull(nodes, nodeFromMap(map));
			}
		}
		
		// Callers get null, not an empty list, when the input is null, is empty, or holds only
		// unknown types.
		if (nodes.size() <= 0) {
			nodes = null;
		}
		
		return nodes;
	}

	public static BmlField nodeFromMap(Map<String, Object> map) {
		BmlField node = null;
		
		// Matching is exact and case-sensitive. An unknown or missing type returns null, which
		// list callers drop. Options are built only inside the radio and select nodes.
		String type = MapUtils.getString(map, "type");
		if ("TEXT".equals(type)) {
			node = new BBBmlTextNode(map);
		} else if ("SELECT".equals(type)) {
			node = new BBBmlSelectNode(map);
		} else if ("RADIO".equals(type)) {
			node = new BBBmlRadioNode(map);
		} else if ("BOOLEAN".equals(type)) {
			node = new BBBmlBooleanNode(map);
		} else if ("MMYYYY".equals(type)) {
			node = new BBBmlMMYYYYNode(map);
		} else if ("FIELDSET".equals(type)) {
			node = new BBBmlFieldSetNode(map);
		} else if ("LABEL".equals(type)) {
			node = new BBBmlLabelNode(map);
		} else if ("ADDRESS".equals(type)) {
			node = new BBBmlAddressNode(map);
		}
		
		return node; 
	}
	
	@SuppressWarnings("unchecked")
	public static <BMLF extends BmlField> BMLF initField(BMLF f, Map<String, Object> map) {
		f.setId(MapUtils.getString(map, "id"));
		f.setName(MapUtils.getString(map, "name"));
		
		// validationRules must be a list or absent, because any other value fails the cast.
		if (f instanceof BmlFieldValidationRules) {
			((BmlFieldValidationRules)f).setValidationRules(BBBmlValidationUtils.validationRulesFromArray((List<Map<String, Object>>)map.get("validationRules")));
		}
		
		return f;
	}
}
