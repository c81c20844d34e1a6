/*
 * A field that groups its child fields under the fieldset type.
 */
package com.mirivo.commons.bml.field;

import java.util.ArrayList;
import java.util.List;

public class BmlFieldSet extends BmlField {

	private static final long serialVersionUID = 1336180133782083876L;
	
	private List<BmlField> subFields;

	public BmlFieldSet() {
		super(BmlFieldType.FIELDSET);
	}

	public List<BmlField> getSubFields() {
		return subFields;
	}

	public void setSubFields(List<BmlField> subFields) {
		this.subFields = subFields;
	}

	/**
	 * Creates the list on first use, so an empty fieldset keeps a null list; children are kept in
	 * call order.
	 */
	public void addSubField(BmlField subField) {
		if (this.subFields == null) {
			this.subFields = new ArrayList<BmlField>();
		}
		this.subFields.add(subField);
	}

}
