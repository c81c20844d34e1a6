/*
 * Describes a month-and-year rule whose bounds are kept as Date objects. The no-argument
 * constructor sets the type, and the message constructor chains to it first, so every instance
 * carries MMYYYY_DATE.
 */
package com.mirivo.commons.bml.field.validation;

import java.util.Date;

/**
 * A "yyyy-MM" date between earliestDate and latestDate, both inclusive; a null bound leaves that
 * side open.
 */
public class BmlMMYYYYDateValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = 7741203359832650218L;

	@BoltDateFormat
	private Date earliestDate;
	@BoltDateFormat
	private Date latestDate;

	public BmlMMYYYYDateValidationRule() {
		super();
		
		setType(BmlValidationRuleType.MMYYYY_DATE);
	}
	
	public BmlMMYYYYDateValidationRule(String errorMessage) {
		this();
		
		setErrorMessage(errorMessage);
	}

	public Date getEarliestDate() {
		return earliestDate;
	}

	public void setEarliestDate(Date earliestDate) {
		this.earliestDate = earliestDate;
	}

	public Date getLatestDate() {
		return latestDate;
	}

	public void setLatestDate(Date latestDate) {
		this.latestDate = latestDate;
	}
}
