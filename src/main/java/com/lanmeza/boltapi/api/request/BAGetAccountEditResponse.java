/*
 * Carries the account edit result: the account, the BML form describing its editable settings, and
 * the current values for that form. toMap labels the three with BAApiKeys names.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltapi.dom.BAAccount;
import com.lanmeza.boltbml.dom.bml.BBBml;

import java.util.LinkedHashMap;
import java.util.Map;

public class BAGetAccountEditResponse extends BABaseResponse {

	private static final long serialVersionUID = -3355923530073341282L;

	private BAAccount account;
	private BBBml accountSettings;
	private Map<String,Object> accountValues;
	
	@Override
	public Map<String, Object> toMap() {
		// Insertion order gives account, settings, values. Null fields still appear as keys with
		// null values.
		Map<String, Object> m = new LinkedHashMap<String, Object>();

		m.put(BAApiKeys.ACCOUNT, this.account);
		m.put(BAApiKeys.ACCOUNT_SETTINGS, this.getAccountSettings());
		m.put(BAApiKeys.ACCOUNT_VALUES, this.getAccountValues());

		return m;
	}

	public BAAccount getAccount() {
		return account;
	}

	public void setAccount(BAAccount account) {
		this.account = account;
	}

	public BBBml getAccountSettings() {
		return accountSettings;
	}

	public void setAccountSettings(BBBml accountSettings) {
		this.accountSettings = accountSettings;
	}

	public Map<String, Object> getAccountValues() {
		return accountValues;
	}

	public void setAccountValues(Map<String, Object> accountValues) {
		this.accountValues = accountValues;
	}

}
