package com.mirivo.commons.bml;

import com.mirivo.commons.bml.field.BmlFieldSet;

import java.io.Serializable;

/**
 * Root of a BML document: its version, its namespace and the top field set holding every field.
 */
public class BMLNode implements Serializable {

	private static final long serialVersionUID = 4735918262040136571L;

	private String version;
	private String namespace;
	private BmlFieldSet fieldSet;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public BmlFieldSet getFieldSet() {
		return fieldSet;
	}

	public void setFieldSet(BmlFieldSet fieldSet) {
		this.fieldSet = fieldSet;
	}
}
