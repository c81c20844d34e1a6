/*
 * Builds an address field from a loosely typed map by first rewriting it into a fixed shape and
 * then running the shared setup. Type and name are always forced to ADDRESS and Address. Five TEXT
 * sub-fields are always created, and each takes its validation rules by position from the input's
 * subFields list.
 */
package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlAddressField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;

public class BBBmlAddressNode extends BmlAddressField {
	private static final long serialVersionUID = -7060233444330509848L;

	@SuppressWarnings({"unchecked", "rawtypes"})
	public BBBmlAddressNode(Map<String, Object> map) {
		Map<String, Object> modMap = new HashMap<>();
		
		modMap.put("id", map.get("id"));
		modMap.put("type", "ADDRESS");
		modMap.put("name", "Address");
		
		modMap.put("country", map.get("country"));
		modMap.put("supportsLookup", map.get("supportsLookup"));
		// The input's name becomes the lookup name, because the field's own name is replaced by
		// the fixed label above.
		modMap.put("lookupName", map.get("name"));
		modMap.put("validationRules", map.get("validationRules"));
		
		List list;
		// A missing key or any value that is not a list leaves list null, so every sub-field below
		// gets null rules.
		if ((map.get("subFields") != null) && (map.get("subFields") instanceof List)) {
			list = (List)map.get("subFields");
		} else {
			list = null;
		}
		
		List<Map<String, Object>> subFields = new ArrayList<>();
		// Rules match by position, not by id. With a two-entry input list, City, County and
		// Postcode get null rules, and entries past index 4 are ignored.
		subFields.add(getTextField("line1", "Line 1", getValidationRules(list ,0)));
		subFields.add(getTextField("line2", "Line 2", getValidationRules(list, 1)));
		subFields.add(getTextField("line3", "City", getValidationRules(list, 2)));
		subFields.add(getTextField("line4", "County", getValidationRules(list, 3)));
		subFields.add(getTextField("line5", "Postcode", getValidationRules(list, 4)));
		modMap.put("subFields", subFields);
		
		BBBmlUtils.initField(this, modMap);
		setCountry(MapUtils.getString(modMap, "country"));
		setSupportsLookup(MapUtils.getBoolean(modMap, "supportsLookup"));
		setLookupName(MapUtils.getString(modMap, "lookupName"));
		
		setSubFields(BBBmlUtils.nodeListFromMapList(subFields));
	}
	
	@SuppressWarnings({"rawtypes"})
	private Object getValidationRules(List mapSubFields, int index) {
		// Gives null for a null list, an index past the end, or an entry that is not a map.
		return ((mapSubFields != null) && (mapSubFields.size() > index) && (mapSubFields.get(index) != null) && (mapSubFields.get(index) instanceof Map))?((Map)mapSubFields.get(index)).get("validationRules"):null;
	}
	
	private Map<String, Object> getTextField(Object id, Object name, Object validationRules) {
		Map<String, Object> subField = new HashMap<>();
		subField.put("id", id);
		subField.put("name", name);
		subField.put("type", "TEXT");
		subField.put("validationRules", validationRules);

		return subField;
	}
}
