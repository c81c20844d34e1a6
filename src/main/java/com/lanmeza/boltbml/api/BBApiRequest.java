package com.lanmeza.boltbml.api;

import com.lanmeza.boltbml.dom.BBCallback;

import java.util.Map;

/**
 * RES is the decoded response type. FAC is the factory that supplies what executeApiCall needs in
 * order to run.
 */
public interface BBApiRequest<RES, FAC extends BBApiRequestFactory> {

    public String getRequestUid();

    public void build();

    /**
     * The outcome arrives through callback. getResponse only holds a value once isResponseReady
     * returns true.
     */
    public void executeApiCall(FAC factory, BBCallback<RES> callback);
    
    public boolean isResponseReady();

    public RES getResponse();

    /**
     * 
     * Returns the response status.
     * 
     * <ul>
     * <li>LOADING - Response is not ready</li>
     * <li>OK - Response has been received</li>
     * <li>TIMEOUT - Connection has timed out</li>
     * <li>Anything else - Likely an http error has been encountered</li>
     * </ul>
     */
    public String getResponseStatus();

	public void setVariablesMap(Map<String, Object> variablesMap);
}
