package com.mirivo.commons.bml.field.validation;

/**
 * BmlValidationService accepts up to 9 digits with an optional 2-digit decimal part.
 */
public class BmlCurrencyValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = -3326915287345120471L;

	public BmlCurrencyValidationRule() {
		super();
		
		setType(BmlValidationRuleType.CURRENCY);
	}
	
	public BmlCurrencyValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}
}
