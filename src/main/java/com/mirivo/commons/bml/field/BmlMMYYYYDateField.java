/*
 * A validatable field typed as a month and year date, with no extra state.
 */
package com.mirivo.commons.bml.field;

public class BmlMMYYYYDateField extends BmlFieldValidationRules implements ValidatableBmlField {

	private static final long serialVersionUID = -3166771398259557171L;

	public BmlMMYYYYDateField() {
		super(BmlField.BmlFieldType.MMYYYY);
	}
}
