package com.mirivo.commons.bml.field.validation;

/**
 * Date format pattern annotation
 * @see java.text.SimpleDateFormat
 */
public @interface BoltDateFormat {

	String value() default "yyyy-MM-dd'T'HH:mm:ss";

}
