/*
 * Serializable record of a branding entry's key, name, identifier and reporting code, all kept as
 * strings.
 */
package com.renrador.smandroid.data.bolt.dom;

public class BrandingIdentifier extends BoltObject {
	
	private static final long serialVersionUID = 7527072367576584060L;
	String key;
	String name;
	String identifier;
	String reportingCode;
}
