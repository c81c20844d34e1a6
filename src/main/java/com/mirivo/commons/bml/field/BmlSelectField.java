/*
 * A validatable select field with a placeholder. Its choices come either from an explicit option
 * list or from a named source, such as all countries or all currencies. Checklist and multi-add
 * fields reuse this class and replace the type after this constructor runs.
 */
package com.mirivo.commons.bml.field;

import java.util.ArrayList;
import java.util.List;

public class BmlSelectField extends BmlFieldValidationRules implements ValidatableBmlField, PlaceholderCapableBmlField {

	public enum BmlSelectFieldOptionSource { LIST, AVAILABLE_CURRENCIES, ALL_COUNTRIES, ALL_LANGUAGES, ALL_TIMEZONES, ALL_CURRENCIES }
	/**
	 * ADDRESS is the only data type, and dataType stays null unless it is set.
	 */
	public enum BmlSelectFieldDataType { ADDRESS }
	
	private static final long serialVersionUID = -1481543960147899387L;

	protected BmlSelectFieldDataType dataType;
	
	/**
	 * Carries the HideFromApiSerialization marker, which no other field in this class has.
	 */
	@HideFromApiSerialization
	protected BmlSelectFieldOptionSource optionsSource;
	protected List<BmlOptionField> options;
	
	protected String placeholder;

	/**
	 * Sets the SELECT type; subclasses overwrite it through setType.
	 */
	public BmlSelectField() {
		super(BmlField.BmlFieldType.SELECT);
	}

	public BmlSelectFieldDataType getDataType() {
		return dataType;
	}

	public void setDataType(BmlSelectFieldDataType dataType) {
		this.dataType = dataType;
	}

	public BmlSelectFieldOptionSource getOptionsSource() {
		return optionsSource;
	}

	public void setOptionsSource(BmlSelectFieldOptionSource optionsSource) {
		this.optionsSource = optionsSource;
	}

	public List<BmlOptionField> getOptions() {
		return options;
	}

	public void setOptions(List<BmlOptionField> options) {
		this.options = options;
	}

	/**
	 * Creates the list on first use, and options keep their call order.
	 */
	public void addOption(BmlOptionField option) {
		if (this.options == null) {
			this.options = new ArrayList<BmlOptionField>();
		}
		this.options.add(option);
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
