/*
 * Holds the three BML pages of a channel's authentication step: login, registration and anonymous
 * access. Each page has a settings form and a map of its values. toMap emits each page as a
 * settings entry followed by its values entry, using BAApiKeys names.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltbml.dom.bml.BBBml;

import java.util.LinkedHashMap;
import java.util.Map;

public class BAGetAuthenticateResponse extends BABaseResponse {

	private static final long serialVersionUID = -3339385602324223980L;

	/**
	 * Each BBBml settings field pairs with the values map of the same prefix below it.
	 */
	private BBBml loginSettings;
	private BBBml registrationSettings;
	private BBBml anonymousSettings;
	private Map<String, Object> loginValues;
	private Map<String, Object> registrationValues;
	private Map<String, Object> anonymousValues;

	@Override
	public Map<String, Object> toMap() {
		// Insertion order keeps each settings key next to its values key. Unset fields appear as
		// null values.
		Map<String, Object> m = new LinkedHashMap<String, Object>();

		m.put(BAApiKeys.LOGIN_SETTINGS, this.loginSettings);
		m.put(BAApiKeys.LOGIN_VALUES, this.loginValues);
		m.put(BAApiKeys.REGISTRATION_SETTINGS, this.registrationSettings);
		m.put(BAApiKeys.REGISTRATION_VALUES, this.registrationValues);
		m.put(BAApiKeys.ANONYMOUS_SETTINGS, this.anonymousSettings);
		m.put(BAApiKeys.ANONYMOUS_VALUES, this.anonymousValues);

		return m;
	}

	public BBBml getLoginSettings() {
		return loginSettings;
	}

	public void setLoginSettings(BBBml loginSettings) {
		this.loginSettings = loginSettings;
	}

	public BBBml getRegistrationSettings() {
		return registrationSettings;
	}

	public void setRegistrationSettings(BBBml registrationSettings) {
		this.registrationSettings = registrationSettings;
	}

	public BBBml getAnonymousSettings() {
		return anonymousSettings;
	}

	public void setAnonymousSettings(BBBml anonymousSettings) {
		this.anonymousSettings = anonymousSettings;
	}

	public Map<String, Object> getLoginValues() {
		return loginValues;
	}

	public void setLoginValues(Map<String, Object> loginValues) {
		this.loginValues = loginValues;
	}

	public Map<String, Object> getRegistrationValues() {
		return registrationValues;
	}

	public void setRegistrationValues(Map<String, Object> registrationValues) {
		this.registrationValues = registrationValues;
	}
	
	public Map<String, Object> getAnonymousValues() {
		return anonymousValues;
	}

	public void setAnonymousValues(Map<String, Object> anonymousValues) {
		this.anonymousValues = anonymousValues;
	}

	/**
	 * Static accessor that returns the serialVersionUID constant declared above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
