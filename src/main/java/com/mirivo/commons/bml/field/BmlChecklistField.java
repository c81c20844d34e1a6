/*
 * A select field whose type is changed to checklist after the select constructor has run.
 */
package com.mirivo.commons.bml.field;

public class BmlChecklistField extends BmlSelectField implements ValidatableBmlField {

	private static final long serialVersionUID = -896488821541127978L;

	public BmlChecklistField() {
		this.setType(BmlField.BmlFieldType.CHECKLIST);
	}
}
