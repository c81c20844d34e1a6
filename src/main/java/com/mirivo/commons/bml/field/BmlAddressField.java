package com.mirivo.commons.bml.field;

import java.util.List;

/**
 * An address: its text lines as subfields, the country to look addresses up in and, when
 * supportsLookup is set, a lookup box labelled with lookupName.
 */
public class BmlAddressField extends BmlFieldValidationRules implements ValidatableBmlField {

	private static final long serialVersionUID = 2817340671993145307L;

	protected String country;
	protected String lookupName;
	/**
	 * Boxed, so absent stays null; getSupportsLookup reads null as false.
	 */
	protected Boolean supportsLookup;
	protected List<BmlField> subFields;

	public BmlAddressField() {
		super(BmlField.BmlFieldType.ADDRESS);
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLookupName() {
		return lookupName;
	}

	public void setLookupName(String lookupName) {
		this.lookupName = lookupName;
	}

	public boolean getSupportsLookup() {
		return Boolean.TRUE.equals(supportsLookup);
	}

	public void setSupportsLookup(Boolean supportsLookup) {
		this.supportsLookup = supportsLookup;
	}

	public List<BmlField> getSubFields() {
		return subFields;
	}

	public void setSubFields(List<BmlField> subFields) {
		this.subFields = subFields;
	}
}
