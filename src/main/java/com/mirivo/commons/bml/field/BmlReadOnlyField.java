/*
 * A field typed as read-only, with no state beyond the base field.
 */
package com.mirivo.commons.bml.field;

public class BmlReadOnlyField extends BmlField {

	private static final long serialVersionUID = 8401775266875371765L;
	
	public BmlReadOnlyField() {
		super(BmlField.BmlFieldType.READONLY);
	}

}
