/*
 * Describes a full-date rule whose bounds are kept as Date objects. The no-argument constructor
 * sets the type, and the message constructor chains to it first, so every instance carries
 * DDMMYYYY_DATE.
 */
package com.mirivo.commons.bml.field.validation;

import java.util.Date;

/**
 * A "yyyy-MM-dd" date between earliestDate and latestDate, both inclusive; a null bound leaves that
 * side open.
 */
public class BmlDDMMYYYYDateValidationRule extends BmlValidationRule {
	private static final long serialVersionUID = -5830197245612378819L;

	@BoltDateFormat
	private Date earliestDate;
	@BoltDateFormat
	private Date latestDate;

	public BmlDDMMYYYYDateValidationRule() {
		super();
		
		setType(BmlValidationRuleType.DDMMYYYY_DATE);
	}
	
	public BmlDDMMYYYYDateValidationRule(String errorMessage) {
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
