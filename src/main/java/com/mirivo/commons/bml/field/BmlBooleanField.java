/*
 * A boolean field with a subtitle, validation rules and two lists of child fields, one for the
 * selected state and one for the unselected state. Both lists start null and are created only on
 * the first add call, so a caller reading them must allow for null.
 */
package com.mirivo.commons.bml.field;

import com.mirivo.commons.bml.BmlSubtitleField;

import java.util.ArrayList;
import java.util.List;

public class BmlBooleanField extends BmlFieldValidationRules implements BmlSubtitleField, ValidatableBmlField {

	private static final long serialVersionUID = -8926641917608136089L;

	private String subtitle;

	/**
	 * Child fields for the selected state; they stay null until set or until the first field is
	 * added.
	 */
	private List<BmlField> isSelectedSubFields;
	private List<BmlField> isNotSelectedSubFields;

	public BmlBooleanField() {
		super(BmlField.BmlFieldType.BOOLEAN);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<BmlField> getIsSelectedSubFields() {
		return isSelectedSubFields;
	}

	public void setIsSelectedSubFields(List<BmlField> isSelectedSubFields) {
		this.isSelectedSubFields = isSelectedSubFields;
	}

	/**
	 * Creates the list only when it is first needed, so a field with no children keeps a null
	 * list; fields are appended in call order and duplicates are kept.
	 */
	public void addIsSelectedSubField(BmlField subField) {
		if (this.isSelectedSubFields == null) {
			this.isSelectedSubFields = new ArrayList<BmlField>();
		}
		this.isSelectedSubFields.add(subField);
	}

	public List<BmlField> getIsNotSelectedSubFields() {
		return isNotSelectedSubFields;
	}

	public void setIsNotSelectedSubFields(List<BmlField> isNotSelectedSubFields) {
		this.isNotSelectedSubFields = isNotSelectedSubFields;
	}

	/**
	 * Works the same as the selected-state add, but on the separate unselected list.
	 */
	public void addIsNotSelectedSubField(BmlField subField) {
		if (this.isNotSelectedSubFields == null) {
			this.isNotSelectedSubFields = new ArrayList<BmlField>();
		}
		this.isNotSelectedSubFields.add(subField);
	}
}
