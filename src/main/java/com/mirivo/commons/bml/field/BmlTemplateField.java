/*
 * Stores a template name with a leading @ and hands it back without the @.
 */
package com.mirivo.commons.bml.field;

import org.apache.commons.lang3.StringUtils;

public class BmlTemplateField extends BmlField{

	private static final long serialVersionUID = -8121229136994161446L;
	
	private String template;

	public BmlTemplateField() {
		super(BmlField.BmlFieldType.TEMPLATE);
	}

	public String getTemplate() {
		return StringUtils.isNotBlank(this.template) && this.template.length() > 1 ? template.substring(1)
				: this.template;
	}

	public void setTemplate(String template) {
		this.template = StringUtils.isNotBlank(template) && !template.startsWith("@") ? "@" + template : template;
	}
}
