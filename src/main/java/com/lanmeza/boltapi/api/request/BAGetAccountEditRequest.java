/*
 * Builds the call that fetches an account's editable pages. build() reads the account session key
 * and account key from the caller's variables, chooses the path, adds the session key when one is
 * present and derives a request uid.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Request for retrieving the account pages of the customer.
 * 
 */
public class BAGetAccountEditRequest extends BABaseBoltRequest<BAGetAccountEditResponse> {

	private String accountSessionKey;
	private String accountKey;
	/**
	 * Null until build() runs. Its inputs are the class name, the endpoint and the session key.
	 */
	private String requestUid;
	
	@Override
	public void build() {
		super.build();
		
		this.setAccountSessionKey(MapUtils.getString(variablesMap, BAApiKeys.ACCOUNT_SESSION_KEY));
		this.setAccountKey(MapUtils.getString(variablesMap, BAApiKeys.ACCOUNT_KEY));
		
	    StringBuilder endPoint = new StringBuilder(getSettings().getHostname());
	    endPoint.append("/api/v1");
	    // With accountKey "42" and hostname H, the endpoint becomes H/api/v1/account/id/42/edit.
	    // Without an accountKey it becomes H/api/v1/account/detail/edit.
	    endPoint.append(this.accountKey != null ? String.format("/account/id/%s/edit", getAccountKey()) : "/account/detail/edit");
	    this.setEndPoint(endPoint.toString());
	    
	    this.setRequestAuthorisation(getSettings().getAuthorisation());
	   
		// accountKey is carried only by the path, so the session key is the only parameter.
		if( getAccountSessionKey() != null )
			addRequestParam(BAApiKeys.ACCOUNT_SESSION_KEY, getAccountSessionKey());
		
	    // Generate request uid hash unique to Account edit requests
	    setRequestUid( BBUtils.shaHexJoined(getClass().getName(), getEndPoint(),getAccountSessionKey()));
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

}
