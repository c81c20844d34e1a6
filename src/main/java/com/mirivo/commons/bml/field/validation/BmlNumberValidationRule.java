/*
 * Describes a number rule with optional bounds and a format string. The no-argument constructor
 * fixes the type to NUMBER, and the message constructor chains to it, so the type is set before
 * the message.
 */
package com.mirivo.commons.bml.field.validation;

/**
 * A whole number within minValue and maxValue, both inclusive; a null bound leaves that side
 * open.
 */
public class BmlNumberValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = 6610278240981593354L;

	/**
	 * Boxed so an absent bound stays null rather than becoming 0, which would close that side of
	 * the range.
	 */
	private Integer minValue;
	private Integer maxValue;
	private String format;

	public BmlNumberValidationRule() {
		super();
		
		setType(BmlValidationRuleType.NUMBER);
	}
	
	public BmlNumberValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}

	public Integer getMinValue() {
		return minValue;
	}

	public void setMinValue(Integer minValue) {
		this.minValue = minValue;
	}

	public Integer getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Integer maxValue) {
		this.maxValue = maxValue;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
