/*
 * A validatable text field with a placeholder and a data type of string, password, number or date.
 */
package com.mirivo.commons.bml.field;

public class BmlTextField extends BmlFieldValidationRules implements ValidatableBmlField, PlaceholderCapableBmlField {

	public enum BmlTextFieldDataType { STRING, PASSWORD, NUMBER, DATE }
	
	private static final long serialVersionUID = -1060113707378624422L;
	
	protected BmlTextFieldDataType dataType;
	protected String placeholder;

	/**
	 * Because STRING is set here, dataType is non-null unless a caller later sets it to null.
	 */
	public BmlTextField() {
		super(BmlField.BmlFieldType.TEXT);
		// Define the default data type
		this.setDataType(BmlTextFieldDataType.STRING);
	}

	public BmlTextFieldDataType getDataType() {
		return dataType;
	}

	public void setDataType(BmlTextFieldDataType dataType) {
		this.dataType = dataType;
	}
	
	@Override
	public String getPlaceholder() {
		return placeholder;
	}

	@Override
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
}
