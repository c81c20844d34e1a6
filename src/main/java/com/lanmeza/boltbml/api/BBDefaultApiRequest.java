package com.lanmeza.boltbml.api;

import android.net.Uri;
import android.util.Base64;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltbml.dom.BBCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

import roboguice.util.Ln;

/**
 * 
 * The base class for Bolt API calls.
 */
public class BBDefaultApiRequest<RES> implements BBApiRequest<RES, BBDefaultApiRequestFactory> {

    private String requestUrl;

    private LinkedHashMap<String, String> requestHeaders = new LinkedHashMap<String, String>();

    private LinkedHashMap<String, Object> requestParams = new LinkedHashMap<String, Object>();

    private String requestAuthorisation;

    private BBBaseApiRequest.RequestMethod requestMethod;

    /**
     * Checked between each step of executeApiCall. Once set, it stays set.
     */
    private boolean abort = false;

    /**
     * The raw http request object that is created for this API call.
     */
    private HttpRequestBase httpRequest;

    protected Map<String, Object> variablesMap = new LinkedHashMap<String, Object>();

    /**
     * Starts as LOADING. executeApiCall moves it to OK, TIMEOUT or ERROR and sets responseReady at
     * the same time.
     */
    private volatile String responseStatus = "LOADING";

    private volatile RES response;

    private volatile boolean responseReady;

    public void build() {
        // intentionally blank
    }

    /**
     * The work runs on the factory's executor, so the factory needs an executor, an HTTP client
     * and a Context. The callback runs on the executor thread, not on the caller's thread.
     */
    public void executeApiCall(final BBDefaultApiRequestFactory factory, final BBCallback<RES> callback) {
        factory.getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                // This check comes before any abort check. When offline, the callback gets a
                // ConnectException, responseReady stays false and the status stays LOADING.
                if (!BBNetworkUtils.isOnline(factory.getContext())) {
                    callback.call(new ConnectException("No internet available for this request."), null);
                    return;
                }

                Exception callbackEx = null;
                RES callbackRes = null;
                InputStream responseInputStream = null, decompressedInputStream = null;
                ByteArrayOutputStream baos = null;
                ByteArrayInputStream bais = null;
                AbstractHttpClient httpClient = factory.getHttpClient();
                try {
                    // Abort takes effect at the next checkpoint. An aborted request never calls
                    // the callback.
                    if (abortCheck())
                        return;

                    httpRequest = buildHttpRequest();
                    if (abortCheck())
                        return;

                    Ln.i("executeApiCall(); Calling url: %s", requestUrl);
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    Ln.v("executeApiCall(); Response received for url: %s with response code %s", requestUrl, httpResponse
                            .getStatusLine().getStatusCode());
                    if (abortCheck()) {
                        httpRequest.abort();
                        return;
                    }
                    HttpEntity entity = httpResponse.getEntity();
                    Header contentEncoding = entity.getContentEncoding();
                    // Only a gzip content encoding is unwrapped. A body with any other encoding is
                    // read as it is.
                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                        responseInputStream = new GZIPInputStream(entity.getContent());
                    }
                    else {
                        responseInputStream = entity.getContent();
                    }
                    if (abortCheck())
                        return;

                    // callbackRes is set before validation, so when validation fails the callback
                    // gets both the exception and the decoded body.
                    RES value = decodeResponse(responseInputStream);
                    callbackRes = value;
                    // Consuming the entity lets the client reuse or release the connection.
                    entity.consumeContent();

                    // Validation runs before response and responseReady are set, so a rejected
                    // body never becomes available through getResponse.
                    validateResponse(value);
                    response = value;
                    responseStatus = "OK";
                    responseReady = true;
                }
                catch (InterruptedIOException | NoRouteToHostException ex) {
                    callbackEx = ex;
                    Ln.w(ex, "executeApiCall(); Exception caught for url: %s", requestUrl);
                    responseStatus = "TIMEOUT";
                    responseReady = true;
                }
                catch (Exception ex) {
                    callbackEx = ex;
                    responseStatus = "ERROR";
                    responseReady = true;
                    Ln.w(ex, "executeApiCall(); Exception caught for url: %s", requestUrl);
                }
                finally {
                    // closeQuietly skips nulls and swallows close errors, so streams that were
                    // never opened need no check.
                    IOUtils.closeQuietly(responseInputStream);
                    IOUtils.closeQuietly(decompressedInputStream);
                    IOUtils.closeQuietly(baos);
                    IOUtils.closeQuietly(bais);
                }

                // An abort that arrives after the status was set still suppresses the callback.
                // Pollers see the final status, but the callback is not called.
                if (abortCheck())
                    return;

                // callbackEx is null on success. callbackRes may be present even when callbackEx
                // is not.
                callback.call(callbackEx, callbackRes);
            }
        });
    }

    /**
     * Validate the response returned from the API call. If this method throws
     * an exception then we consider the response as errored. Subclasses of this
     * method should throw an exception if the API returned a valid response
     * code and a successful response body but did not actually succeed.
     */
    protected void validateResponse(RES callbackRes) throws Exception {
        // Intentionally blank in this base class.
        // Subclasses can override this method to perform validation, such as
        // the checking for Bolt API error codes in the returned response body.
    }

    public String getRequestUid() {
        // This class supplies no uid; callers must allow for null.
        return null;
    }

    public RES getResponse() {
        return response;
    }

    /**
     * Returns true if the response is ready.
     */
    public boolean isResponseReady() {
        return responseReady;
    }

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
    public String getResponseStatus() {
        return responseStatus;
    }

    /**
     * Method used to abort the current request. Sets a flag which will be
     * checked for when the request is being run but note that at the point it
     * is processed an entire stream of data may have already been processed.
     * However, the request will no longer be run against the server.
     */
    public void abort() {
        this.abort = true;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * Set the URL end point for the request.
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public LinkedHashMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public LinkedHashMap<String, String> addRequestHeader(String name, String value) {
        requestHeaders.put(name, value);
        return requestHeaders;
    }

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

    public String getRequestAuthorisation() {
        return requestAuthorisation;
    }

    public void setRequestAuthorisation(String requestAuthorisation) {
        this.requestAuthorisation = requestAuthorisation;
    }

    public BBBaseApiRequest.RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public Map<String, Object> getVariablesMap() {
        return variablesMap;
    }

    public void setVariablesMap(Map<String, Object> variablesMap) {
        this.variablesMap = variablesMap;
    }

    public void setRequestMethod(BBBaseApiRequest.RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    protected RES decodeResponse(InputStream input) throws Exception {
        ObjectMapper om = new ObjectMapper();
        // The type captured here is the variable RES, not a subclass's type argument, so Jackson
        // treats it as Object. A JSON object therefore decodes to a Map, which matches subclasses
        // typed as Map<String, Object>. A new ObjectMapper is created on every call.
        return om.readValue(input, new TypeReference<RES>() {
        });
    }

    protected HttpRequestBase buildHttpRequest() {

        HttpRequestBase request;
        if (BBBaseApiRequest.RequestMethod.POST.equals(requestMethod)) {
            request = new HttpPost(requestUrl);

            // For POST, the parameters also go into the request's HttpParams.
            Iterator<String> iterator = requestParams.keySet().iterator();
            while (iterator.hasNext()) {
                String paramKey = iterator.next();
                Object prop = requestParams.get(paramKey);
                ((HttpPost) request).getParams().setParameter(paramKey, prop);
            }
        }
        else {
            request = new HttpGet(requestUrl);
        }
        // For GET and POST, parameters are appended in insertion order, e.g. "…/detail?a=1" with
        // b=2 and c=3 gives "…/detail?a=1&b=2&c=3". Values are URL-encoded, and a null value
        // appears as "null".
        if (!requestParams.isEmpty()) {
            StringBuffer entityStr = new StringBuffer(requestUrl);

            if (StringUtils.contains(requestUrl, "?"))
                entityStr.append("&");
            else
                entityStr.append("?");

            Iterator<String> iterator = requestParams.keySet().iterator();
            while (iterator.hasNext()) {
                String paramKey = iterator.next();

                entityStr.append(paramKey + "=" + Uri.encode(String.valueOf(requestParams.get(paramKey))));
                if (iterator.hasNext())
                    entityStr.append("&");
            }
            // Replaces the address of the request built above whenever parameters exist.
            request.setURI(URI.create(entityStr.toString()));
        }

        // Blank credentials add no header. Otherwise the value is "Basic " followed by the Base64
        // of the credentials' platform-default bytes.
        if (StringUtils.isNotBlank(requestAuthorisation)) {
            request.addHeader("Authorization",
                    String.format("Basic %s", Base64.encodeToString(requestAuthorisation.getBytes(), Base64.NO_WRAP)));
        }

        // addHeader appends and does not replace, so an Authorization entry in requestHeaders is
        // sent alongside the one added above.
        Iterator<String> it = requestHeaders.keySet().iterator();
        while (it.hasNext()) {
            String header = it.next();
            request.addHeader(header, requestHeaders.get(header));
        }

        return request;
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
            Ln.d("Aborting request to URL %s", requestUrl);
        return abort;
    }

}
