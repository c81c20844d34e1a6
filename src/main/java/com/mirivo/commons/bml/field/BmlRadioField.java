/*
 * A validatable radio field that holds its choices as option fields, along with a setting for
 * saving sub fields.
 */
package com.mirivo.commons.bml.field;

import java.util.ArrayList;
import java.util.List;

public class BmlRadioField extends BmlFieldValidationRules implements ValidatableBmlField {

	private static final long serialVersionUID = 3182987215590037529L;
	
	protected List<BmlOptionField> options;
	/**
	 * Held as a String rather than a Boolean, so any text passes through without checks.
	 */
	protected String shouldSaveAllSubFields;
	
	public BmlRadioField() {
		super(BmlField.BmlFieldType.RADIO);
	}

	public String getShouldSaveAllSubFields() {
		return shouldSaveAllSubFields;
	}

	public void setShouldSaveAllSubFields(String shouldSaveAllSubFields) {
		this.shouldSaveAllSubFields = shouldSaveAllSubFields;
	}

	public List<BmlOptionField> getOptions() {
		return options;
	}

	public void setOptions(List<BmlOptionField> options) {
		this.options = options;
	}

	/**
	 * Creates the options list on first use; the order of calls sets the order of the options.
	 */
	public void addOption(BmlOptionField option) {
		if (this.options == null) {
			this.options = new ArrayList<BmlOptionField>();
		}
		this.options.add(option);
	}
	
}
