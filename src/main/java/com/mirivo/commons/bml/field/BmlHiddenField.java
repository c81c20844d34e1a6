package com.mirivo.commons.bml.field;

import java.util.List;

/**
 * A hidden BML field which is not interacted with by the user
 * 
 */
public class BmlHiddenField extends BmlField {

	private static final long serialVersionUID = 8667158095352573657L;
	
	/**
	 * Unlike BmlFieldSet there is no add method, so this stays null until setSubFields.
	 */
	private List<BmlField> subFields;

	public BmlHiddenField() {
		super(BmlField.BmlFieldType.HIDDEN);
	}

	public List<BmlField> getSubFields() {
		return subFields;
	}

	public void setSubFields(List<BmlField> subFields) {
		this.subFields = subFields;
	}
}
