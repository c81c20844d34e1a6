package com.lanmeza.boltbml.dom.bml.node;

import com.mirivo.commons.bml.field.BmlLabelField;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public class BBBmlLabelNode extends BmlLabelField {
	private static final long serialVersionUID = -2291859646925081541L;

	public BBBmlLabelNode(Map<String, Object> map) {
		BBBmlUtils.initField(this, map);
		// HTML entities are decoded, so "&amp;" becomes "&". The data type is always STRING,
		// whatever the input says.
		setText(StringEscapeUtils.unescapeHtml4(MapUtils.getString(map, "text")));

		setDataType(BmlLabelFieldDataType.STRING);
	}
}
