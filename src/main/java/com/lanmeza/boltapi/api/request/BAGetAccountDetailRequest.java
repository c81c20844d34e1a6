/*
 * Builds the call that fetches one account's details. build() reads the account session key,
 * account key and history from the caller's variables. It then picks the endpoint, adds parameters
 * and derives a request uid from the values that distinguish one call from another. The uid and
 * endpoint are set only after build() runs.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Request for retrieving account details.
 *
 */
public class BAGetAccountDetailRequest extends BABaseBoltRequest<BAGetAccountDetailResponse> {

	private String accountSessionKey;
	private String accountKey;
	private String history;
	/**
	 * Null until build() runs. Its inputs are the class name, the endpoint (which carries
	 * accountKey), the session key and history.
	 */
	private String requestUid;
	
	@Override
	public void build() {
		super.build();
		
		// MapUtils.getString returns null when the key is absent, and each later null check relies
		// on that.
		this.setAccountSessionKey(MapUtils.getString(variablesMap, BAApiKeys.ACCOUNT_SESSION_KEY));
		this.setAccountKey(MapUtils.getString(variablesMap, BAApiKeys.ACCOUNT_KEY));
		this.setHistory(MapUtils.getString(variablesMap, BAApiKeys.HISTORY));
	    
	    StringBuilder endPoint = new StringBuilder(getSettings().getHostname());
	    endPoint.append("/api/v1");
	    // With accountKey "42" and hostname H, the endpoint becomes H/api/v1/account/id/42.
	    // Without an accountKey it becomes H/api/v1/account/detail.
	    endPoint.append(this.getAccountKey() != null ? String.format("/account/id/%s", getAccountKey()) : "/account/detail");
	    this.setEndPoint(endPoint.toString());
	    
	    this.setRequestAuthorisation(getSettings().getAuthorisation());
	    
	    // Generate request parameter map. Note that accountKey is passed in the endpoint
		if( getAccountSessionKey() != null )
			addRequestParam(BAApiKeys.ACCOUNT_SESSION_KEY, getAccountSessionKey());
		
	    if( getHistory() != null )
			addRequestParam(BAApiKeys.HISTORY, getHistory());
	    
	    // Always sent, whatever the caller's variables say.
	    addRequestParam(BAApiKeys.LINKED_ACCOUNTS, "TRUE");
	    
	    // Generate request uid hash unique to Account detail requests
	    setRequestUid( BBUtils.shaHexJoined(getClass().getName(), getEndPoint(),getAccountSessionKey(), getHistory()));
	}
	
	/**
	 * Unique request id hash
	 * 
	 * @return String
	 */
	public String getRequestUid() {
		return this.requestUid;
	}
	
	private void setRequestUid(String uid) {
		this.requestUid = uid;
	}

	public String getAccountSessionKey() {
		return accountSessionKey;
	}

	public void setAccountSessionKey(String accountSessionKey) {
		this.accountSessionKey = accountSessionKey;
	}

	public String getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	
	
	
}
