/*
 * Validation rule of type EMAIL with an optional error message; the rule holds no other data of
 * its own.
 */
package com.mirivo.commons.bml.field.validation;

public class BmlEmailValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = -6254400379095680603L;

	
	public BmlEmailValidationRule() {
		super();
		
		setType(BmlValidationRuleType.EMAIL);
	}
	
	public BmlEmailValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}
}
