/*
 * Shared placeholder access, used by both text and select fields.
 */
package com.mirivo.commons.bml.field;

public interface PlaceholderCapableBmlField {
	public String getPlaceholder();
	public void setPlaceholder(String placeholder);
}
