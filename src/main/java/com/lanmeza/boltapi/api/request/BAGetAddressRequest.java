/*
 * Builds a GET call to the address lookup endpoint. build() reads the account session key, country
 * and lookup text from the caller's variables. It then sets the method, endpoint, parameters,
 * authorisation and a JSON content type, and derives a request uid from the endpoint and all three
 * inputs.
 */
package com.lanmeza.boltapi.api.request;

import com.lanmeza.boltapi.api.BABaseBoltRequest;
import com.lanmeza.boltapi.api.request.BAApiConstants.BAApiKeys;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Request to get an address
 *
 */
public class BAGetAddressRequest extends BABaseBoltRequest<BAGetAddressResponse> {
	
	private String accountSessionKey;
	private String country;
	private String lookup;
	/**
	 * Null until build() runs. Unlike the other request classes, it can also be set from outside
	 * through a public setter.
	 */
	private String requestUid;
	
	@Override
	public void build() {
		super.build();
		
		this.setAccountSessionKey(MapUtils.getString(variablesMap, BAApiKeys.ACCOUNT_SESSION_KEY));
		this.setCountry(MapUtils.getString(variablesMap, BAApiKeys.COUNTRY));
		this.setLookup(MapUtils.getString(variablesMap, BAApiKeys.LOOKUP));
		
	    // The method is set explicitly to GET.
	    this.setRequestMethod(BBBaseApiRequest.RequestMethod.GET);
	    
	    // With hostname H, this gives H/api/v1/address. Lookup details travel only as parameters.
	    this.setEndPoint(String.format("%s/api/v1/address", getSettings().getHostname()));
	    
	    // Request parameters
	    addRequestParam(BAApiKeys.COUNTRY, this.getCountry());
	    // Country and lookup are added with no null check, so they are passed on even when the
	    // variables lacked them. Only the session key is optional.
	    addRequestParam(BAApiKeys.LOOKUP, this.getLookup());
		if( this.getAccountSessionKey() != null )
			addRequestParam(BAApiKeys.ACCOUNT_SESSION_KEY, getAccountSessionKey());

	    this.setRequestAuthorisation(getSettings().getAuthorisation());
	    
	    // Mark request content as JSON
	    addRequestHeader("Content-Type", "application/json");
	   
	    /**
	     * Generate request uid hash unique request
	     */
	    setRequestUid( BBUtils.shaHexJoined(getClass().getName(), getEndPoint(), getCountry(), getLookup(), getAccountSessionKey()));
	}
	
	/**
	 * Unique request id hash
	 * 
	 * @return String
	 */
	public String getRequestUid() {
		return this.requestUid;
	}

	public void setRequestUid(String requestUid) {
		this.requestUid = requestUid;
	}

	public String getAccountSessionKey() {
		return accountSessionKey;
	}

	public void setAccountSessionKey(String accountSessionKey) {
		this.accountSessionKey = accountSessionKey;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLookup() {
		return lookup;
	}

	public void setLookup(String lookup) {
		this.lookup = lookup;
	}
}
