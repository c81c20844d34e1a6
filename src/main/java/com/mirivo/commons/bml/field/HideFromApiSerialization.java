/*
 * A marker annotation with no members, placed on a select field's option source.
 */
package com.mirivo.commons.bml.field;

public @interface HideFromApiSerialization {
}
