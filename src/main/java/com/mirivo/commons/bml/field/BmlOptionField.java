/*
 * One choice inside a select or radio field, with a subtitle and a list of child fields tied to
 * its selected state.
 */
package com.mirivo.commons.bml.field;

import com.mirivo.commons.bml.BmlSubtitleField;

import java.util.ArrayList;
import java.util.List;

public class BmlOptionField extends BmlField implements BmlSubtitleField {

	private static final long serialVersionUID = -7715397688347795389L;
	
	protected String subtitle;
	/**
	 * Null until it is set or until addIsSelectedSubField creates it.
	 */
	protected List<BmlField> isSelectedSubFields;

	public BmlOptionField() {
		super(BmlField.BmlFieldType.OPTION);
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
	 * Creates the list on first use; fields are appended in call order and duplicates are kept.
	 */
	public void addIsSelectedSubField(BmlField isSelectedSubField) {
		if (this.isSelectedSubFields == null) {
			this.isSelectedSubFields = new ArrayList<BmlField>();
		}
		this.isSelectedSubFields.add(isSelectedSubField);
	}

}
