/*
 * Validation rule of type RECONFIRM; like its sibling rules it only sets the type and, optionally,
 * an error message.
 */
package com.mirivo.commons.bml.field.validation;

public class BmlReConfirmValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = -8574599505654294605L;

	public BmlReConfirmValidationRule() {
		super();
		
		setType(BmlValidationRuleType.RECONFIRM);
	}
	
	public BmlReConfirmValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}
}
