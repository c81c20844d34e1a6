/*
 * Validation rule of type PHONE that adds no data of its own beyond the optional error message.
 */
package com.mirivo.commons.bml.field.validation;

public class BmlPhoneValidationRule extends BmlValidationRule{
	private static final long serialVersionUID = -1869767395191163472L;

	
	public BmlPhoneValidationRule() {
		super();
		
		setType(BmlValidationRuleType.PHONE);
	}
	
	public BmlPhoneValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}
}
