package com.mirivo.commons.bml.field;

import java.io.Serializable;

/**
 * Base of every BML field: its id, its display name and its type, which each subclass fixes in
 * its constructor. The JSON "type" property holds the type's name.
 */
public abstract class BmlField implements Serializable {

	public enum BmlFieldType {
		TEXT, SELECT, RADIO, BOOLEAN, MMYYYY, FIELDSET, LABEL, ADDRESS, OPTION, CHECKLIST, MULTIADD, HIDDEN, READONLY, TEMPLATE
	}

	private static final long serialVersionUID = -4209367745023156870L;

	protected String id;
	protected String name;
	protected BmlFieldType type;

	public BmlField(BmlFieldType type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BmlFieldType getType() {
		return type;
	}

	public void setType(BmlFieldType type) {
		this.type = type;
	}
}
