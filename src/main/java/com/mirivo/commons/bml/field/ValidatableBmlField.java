/*
 * Lets callers handle validation rules and error messages on any field type that declares this
 * interface; each implementer here inherits these methods from BmlFieldValidationRules.
 */
package com.mirivo.commons.bml.field;

import com.mirivo.commons.bml.field.validation.BmlValidationRule;

import java.util.List;

public interface ValidatableBmlField {
	
	public List<BmlValidationRule> getValidationRules();

	public void setValidationRules(List<BmlValidationRule> validationRules);
	
	public void addValidationRule(BmlValidationRule validationRule);
	
	public String getErrorMessage();

	public void setErrorMessage(String errorMessage);

}
