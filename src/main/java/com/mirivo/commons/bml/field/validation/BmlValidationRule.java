package com.mirivo.commons.bml.field.validation;

import java.io.Serializable;

/**
 * Base of every validation rule: its type, which each subclass fixes in its constructor, and the
 * message shown when a value fails it. BmlValidationService does the checking.
 */
public abstract class BmlValidationRule implements Serializable {

	public enum BmlValidationRuleType {
		CARD_NUMBER, CURRENCY, CVC, DDMMYYYY_DATE, EMAIL, MANDATORY, MMYYYY_DATE, NUMBER, RECONFIRM, PHONE
	}

	private static final long serialVersionUID = 5203688573461925710L;

	protected BmlValidationRuleType type;
	protected String errorMessage;

	public BmlValidationRuleType getType() {
		return type;
	}

	public void setType(BmlValidationRuleType type) {
		this.type = type;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
