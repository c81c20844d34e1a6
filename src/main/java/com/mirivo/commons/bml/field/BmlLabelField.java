/*
 * A display-only label field with text, a data type of string or currency, and a currency code.
 */
package com.mirivo.commons.bml.field;

public class BmlLabelField extends BmlField {

	public enum BmlLabelFieldDataType { STRING, CURRENCY }
	
	private static final long serialVersionUID = -9058223433717112113L;
	
	protected String text;
	/**
	 * Null unless set, because this constructor picks no default.
	 */
	protected BmlLabelFieldDataType dataType;
	/**
	 * Stored on its own; nothing here checks it against dataType.
	 */
	protected String currency;

	public BmlLabelField() {
		super(BmlField.BmlFieldType.LABEL);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public BmlLabelFieldDataType getDataType() {
		return dataType;
	}

	public void setDataType(BmlLabelFieldDataType dataType) {
		this.dataType = dataType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
