/*
 * Validation rule of type CARD_NUMBER carrying a format pattern of sixteen digits by default; the
 * one-argument constructor keeps that type and pattern and only sets the error message.
 */
package com.mirivo.commons.bml.field.validation;

public class BmlCardNumberValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = 2894936486514438764L;

	private String format;
	
	public BmlCardNumberValidationRule() {
		super();
		
		setType(BmlValidationRuleType.CARD_NUMBER);
		setFormat("[0-9]{16}");
	}
	
	public BmlCardNumberValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
