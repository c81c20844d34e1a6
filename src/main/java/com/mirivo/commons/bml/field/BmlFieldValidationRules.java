/*
 * Abstract base that adds a list of validation rules and an error message to a field. Each class
 * here that declares ValidatableBmlField inherits those methods from this class.
 */
package com.mirivo.commons.bml.field;

import com.mirivo.commons.bml.field.validation.BmlValidationRule;

import java.util.ArrayList;
import java.util.List;

public abstract class BmlFieldValidationRules extends BmlField {

	private static final long serialVersionUID = -2330651140604971006L;

	/**
	 * Null until it is set or until the first rule is added, so readers must allow for null.
	 */
	protected List<BmlValidationRule> validationRules;
	
	/** Error message to display in case of validation error */
	protected String errorMessage;
	
	public BmlFieldValidationRules(BmlField.BmlFieldType type) {
		super(type);
	}

	public List<BmlValidationRule> getValidationRules() {
		return validationRules;
	}

	public void setValidationRules(List<BmlValidationRule> validationRules) {
		this.validationRules = validationRules;
	}
	
	/**
	 * Creates the list on first use; rules are appended in call order and duplicates are kept.
	 */
	public void addValidationRule(BmlValidationRule validationRule) {
		if (this.validationRules == null) {
			this.validationRules = new ArrayList<BmlValidationRule>();
		}
		this.validationRules.add(validationRule);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
}
