/*
 * Lets field types that carry an optional subtitle expose it through one shared contract.
 */
package com.mirivo.commons.bml;

public interface BmlSubtitleField {
	public String getSubtitle();
	public void setSubtitle(String subtitle);
}
