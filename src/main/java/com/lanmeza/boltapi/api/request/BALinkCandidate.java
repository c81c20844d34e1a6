package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.dom.BAIdentifier;
import com.lanmeza.boltapi.dom.BASerializable;

/**
 * An account that may be linked to the current one, found by a verified value (e.g. an email).
 */
public class BALinkCandidate implements BASerializable {

	private static final long serialVersionUID = 6116529408021857134L;

	private BAIdentifier accountIdentifier;
	private String type;
	private String value;

	public BAIdentifier getAccountIdentifier() {
		return accountIdentifier;
	}

	public void setAccountIdentifier(BAIdentifier accountIdentifier) {
		this.accountIdentifier = accountIdentifier;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
