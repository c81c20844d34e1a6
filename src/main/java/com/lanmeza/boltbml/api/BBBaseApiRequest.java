/*
 * Abstract holder for the state of one API call: end point, HTTP method, headers, query
 * parameters, body, authorisation, an abort flag and the variables map passed in by a factory.
 * Subclasses fill this state in build() and consult abortCheck() while working; executeApiCall and
 * the response accessors of the interface are left to them. Headers and parameters are
 * LinkedHashMaps, so they keep insertion order.
 */
package com.lanmeza.boltbml.api;

import java.util.LinkedHashMap;
import java.util.Map;

import roboguice.util.Ln;

/**
 * The base class for Bolt API calls.
 */
public abstract class BBBaseApiRequest<T extends BBApiResponse, F extends BBApiRequestFactory> implements BBApiRequest<T, F> {

    public static enum RequestMethod {
        GET, POST;
    }

    protected static final String HEADER_AUTHORIZATION = "Authorization";

    protected static final String HEADER_CONTENT_TYPE = "Content-Type";

    protected static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

    private String requestAuthorisation;

    private String endPoint;

    private LinkedHashMap<String, String> requestHeaders = new LinkedHashMap<String, String>();

    private LinkedHashMap<String, Object> requestParams = new LinkedHashMap<String, Object>();

    private RequestMethod requestMethod;

    private String requestBody;

    /**
     * One-way flag: abort() sets it and nothing clears it, so an aborted request object stays
     * aborted.
     */
    private boolean abort = false;

    protected Map<String, Object> variablesMap = new LinkedHashMap<String, Object>();

    /**
     * No-op default; subclasses override it to set up the request from variablesMap.
     */
    public void build() {
        // intentionally blank
    }

    /**
     * Any subclasses that need to listen for an abort command should call this
     * method.
     * 
     * @return True if the code should abort what it's doing and return. False
     *         otherwise.
     */
    protected boolean abortCheck() {
        if (abort)
            Ln.d("Aborting request to URL %s", endPoint);
        return abort;
    }

    public String getRequestAuthorisation() {
        return requestAuthorisation;
    }

    /**
     * Keeps the Authorization header in step with the stored value: a non-null value replaces any
     * existing header with its encoded form, and null removes the header.
     */
    public void setRequestAuthorisation(String requestAuthorisation) {
        this.requestAuthorisation = requestAuthorisation;

        if (requestAuthorisation != null)
            addRequestHeader(HEADER_AUTHORIZATION, BBRequestUtils.encodeRequestAuthorisation(requestAuthorisation));
        else
            // Remove authorisation
            removeRequestHeader(HEADER_AUTHORIZATION);
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setEndPointWithArgs(String requestUrl, Object... args) {
        // Formats the URL with String.format, so "/account/%s/claims" with "42" gives
        // "/account/42/claims"; too few arguments throws MissingFormatArgumentException.
        this.endPoint = String.format(requestUrl, args);
    }

    public LinkedHashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public LinkedHashMap<String, String> addRequestHeader(String name, String value) {
        // Putting an existing name overwrites its value but keeps its original position in the
        // order.
        requestHeaders.put(name, value);
        return requestHeaders;
    }

    /**
     * Un-sets/removes the given request header
     * 
     * @param name The name of the header to remove
     */
    public void removeRequestHeader(String name) {
        requestHeaders.remove(name);
    }

    /**
     * Replaces the whole map, so an Authorization header added earlier by setRequestAuthorisation
     * is lost unless the new map carries it.
     */
    public void setRequestHeaders(LinkedHashMap<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public LinkedHashMap<String, Object> getRequestParams() {
        return requestParams;
    }

    public LinkedHashMap<String, Object> addRequestParam(String name, Object value) {
        requestParams.put(name, value);
        return requestParams;
    }

    public void setRequestParams(LinkedHashMap<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String data) {
        this.requestBody = data;
    }

    public void abort() {
        this.abort = true;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public Map<String, Object> getVariablesMap() {
        return variablesMap;
    }

    public void setVariablesMap(Map<String, Object> variablesMap) {
        this.variablesMap = variablesMap;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }
}
