/*
 * Validation rule of type CVC that inherits number checks and stores a digit pattern, three or
 * four digits by default.
 */
package com.mirivo.commons.bml.field.validation;

public class BmlCardCvcValidationRule extends BmlNumberValidationRule {
	private static final long serialVersionUID = 8298125134690110872L;
	
	
	public BmlCardCvcValidationRule() {
		super();
		setType(BmlValidationRuleType.CVC);
		setFormat("[0-9]{3,4}"); // Amex CVCs are 4 digits, Mastercard and Visa have three digit CVCs
	}
	
	
	public BmlCardCvcValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}
	
	
	public BmlCardCvcValidationRule(int maxLength, String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
		// Replaces the default pattern with exactly maxLength digits; for example 3 gives
		// "[0-9]{3}".
		setFormat("[0-9]{" + maxLength + "}");
	}
	
}
