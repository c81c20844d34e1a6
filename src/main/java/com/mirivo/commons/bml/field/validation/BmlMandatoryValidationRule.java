/*
 * Validation rule of type MANDATORY; the one-argument constructor runs the default first, so the
 * type is always set.
 */
package com.mirivo.commons.bml.field.validation;

public class BmlMandatoryValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = -4466883570874831101L;

	public BmlMandatoryValidationRule() {
		super();
		
		setType(BmlValidationRuleType.MANDATORY);
	}
	
	public BmlMandatoryValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}
}
