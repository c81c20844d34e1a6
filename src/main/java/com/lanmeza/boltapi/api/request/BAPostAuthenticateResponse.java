package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseResponse;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltapi.dom.BAAccount;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response from the authenticate POST (login, registration or anonymous): the account session key
 * later requests send, and the account it belongs to.
 */
public class BAPostAuthenticateResponse extends BABaseResponse {

	private static final long serialVersionUID = 3377146425961127410L;

	private String accountSessionKey;
	private BAAccount account;

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();

		m.put(BAApiKeys.ACCOUNT_SESSION_KEY, this.accountSessionKey);
		m.put(BAApiKeys.ACCOUNT, this.account);

		return m;
	}

	public String getAccountSessionKey() {
		return accountSessionKey;
	}

	public void setAccountSessionKey(String accountSessionKey) {
		this.accountSessionKey = accountSessionKey;
	}

	public BAAccount getAccount() {
		return account;
	}

	public void setAccount(BAAccount account) {
		this.account = account;
	}

}
