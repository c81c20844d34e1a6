/*
 * Runs one HTTP API call on a background executor and turns the reply into a typed response
 * object. executeApiCall checks connectivity, builds the request with buildHttpRequest, sends it,
 * unzips the body if needed, decodes it with decodeResponse and checks it with validateResponse.
 * It records the outcome in volatile fields that callers can poll through getResponseStatus,
 * getResponse and isResponseReady, then reports it once through the callback. Subclasses supply
 * the endpoint, method, params, headers and body, and may override decoding or validation.
 */
package com.lanmeza.boltapi.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanmeza.boltapi.util.BANetworkUtils;
import com.lanmeza.boltbml.api.BBApiResponse;
import com.lanmeza.boltbml.api.BBBaseApiRequest;
import com.lanmeza.boltbml.dom.BBCallback;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.ParameterizedType;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;

import roboguice.util.Ln;

public abstract class BABaseRequest<T extends BBApiResponse> extends BBBaseApiRequest<T, BARequestFactory>{

    /**
     * Reads the first type argument of the runtime subclass's direct superclass, so class X
     * extends BABaseRequest<Foo> yields Foo.class; the direct superclass must be parameterized
     * with a concrete class or this cast fails during construction.
     */
    protected final Class<T> persistentClass = (Class<T>) ((ParameterizedType) getClass()
            .getGenericSuperclass()).getActualTypeArguments()[0];

    private HttpRequestBase httpRequest;

    /**
     * Volatile because the executor thread writes these fields while other threads poll them.
     */
    private volatile T response;

    /**
     * Stays false and the status stays "LOADING" when the device is offline, because that path
     * only calls the callback.
     */
    private volatile boolean responseReady = false;
    private volatile String responseStatus = "LOADING";

    private BARequestSettings settings;
    
    @Override
    public void executeApiCall(final BARequestFactory apiRequestFactory, final BBCallback<T> callback) {

        // All network work runs on the factory's executor, so the factory must have one set before
        // this is called.
        apiRequestFactory.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {


                if (!BANetworkUtils.isOnline(apiRequestFactory.getContext())) {
                    callback.call(new ConnectException("No internet available for this request."), null);
                }
                else {

                    T callbackRes = null;
                    Exception callbackEx = null;
                    InputStream in = null;

                    // Each call gets a fresh client carrying the factory's timeouts.
                    AbstractHttpClient cli = apiRequestFactory.createDefaultHttpClient();

                    try {

                        // When abortCheck is true the run returns without calling the callback;
                        // the finally block still closes the stream.
                        if (abortCheck()) return;

                        httpRequest = buildHttpRequest();

                        if (abortCheck()) return;

                        Ln.i("executeApiCall(); Calling url: %s", httpRequest == null ? null : httpRequest.getURI());
                        Ln.v("executeApiCall(); With headers: %s", getRequestHeaders());
                        Ln.v("executeApiCall(); With params: %s", getRequestParams());
                        Ln.v("executeApiCall(); With body: %s", getRequestBody());

                        final HttpResponse response = cli.execute(httpRequest);

                        Ln.v("executeApiCall(); Response received for url: %s with response code %s", httpRequest == null ? null : httpRequest.getURI(), response.getStatusLine().getStatusCode());

                        final HttpEntity entity = response.getEntity();
                        // Consuming the entity releases the connection even when the body is
                        // abandoned.
                        if (abortCheck()) {
                            entity.consumeContent();
                            return;
                        }

                        // Wraps the stream in a gzip decoder only when the Content-Encoding header
                        // says gzip, in any letter case.
                        final Header encoding = entity.getContentEncoding();
                        in = new BufferedInputStream(encoding != null && "gzip".equalsIgnoreCase(encoding.getValue()) ? new GZIPInputStream(entity.getContent()) : entity.getContent());

                        if (abortCheck()) {
                            entity.consumeContent();
                            return;
                        }

                        callbackRes = decodeResponse(in);

                        IOUtils.closeQuietly(in);
                        in = null;

                        entity.consumeContent();

                        // If validation throws, the generic catch marks the status "ERROR", yet
                        // the callback still gets the decoded object alongside the exception.
                        validateResponse(callbackRes);

                        // The response and status are written before responseReady, so a reader
                        // that sees responseReady true through the volatile read also sees these
                        // values.
                        BABaseRequest.this.response = callbackRes;
                        BABaseRequest.this.responseStatus = "OK";
                        BABaseRequest.this.responseReady = true;
                    }
                    catch (final InterruptedIOException e) {
                        callbackEx = e;
                        Ln.w(e, "executeApiCall(); Exception caught for url: " + (httpRequest == null ? null : httpRequest.getURI()), new Object[0]);
                        BABaseRequest.this.responseStatus = "TIMEOUT";
                        BABaseRequest.this.responseReady = true;
                    } catch (NoRouteToHostException e) {
                        callbackEx = e;
                        Ln.w(e, "executeApiCall(); Exception caught for url: " + (httpRequest == null ? null : httpRequest.getURI()), new Object[0]);
                        BABaseRequest.this.responseStatus = "TIMEOUT";
                        BABaseRequest.this.responseReady = true;
                    } catch (final Exception e) {
                        callbackEx = e;
                        Ln.w(e, "executeApiCall(); Exception caught for url: " + (httpRequest == null ? null : httpRequest.getURI()), new Object[0]);
                        BABaseRequest.this.responseStatus = "ERROR";
                        BABaseRequest.this.responseReady = true;
                    } finally {
                        IOUtils.closeQuietly(in);
                    }

                    // An abort noticed after the call finished still suppresses the callback,
                    // though the status fields are already set.
                    if (!abortCheck())
                        callback.call(callbackEx, callbackRes);
                }
            }
        });

    }

    @Override
    public String getResponseStatus() {
        return responseStatus;
    }

    @Override
    public T getResponse() {
        return response;
    }

    @Override
    public boolean isResponseReady() {
        return responseReady;
    }

    /**
     * Throwing here makes the call end with status "ERROR".
     */
    protected void validateResponse(T res) throws Exception {
        // Override me to add validation
    }

    @SuppressWarnings("unchecked")
    protected T decodeResponse(InputStream in) throws Exception {
        // Unknown JSON properties are ignored, so extra fields from the server don't break
        // decoding.
        return new ObjectMapper().disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES ).readValue(in, persistentClass);
    }

    protected HttpRequestBase buildHttpRequest() throws EncoderException {

        String httpEndpoint;

        if (!this.getRequestParams().isEmpty()) {

            StringBuffer sb = new StringBuffer(this.getEndPoint());
                // Uses "&" when the endpoint already carries a query string, otherwise "?".
                sb.append(StringUtils.contains(this.getEndPoint(), "?") ? "&" : "?");

            Iterator<Map.Entry<String, Object>> it = this.getRequestParams().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> pairs = it.next();

                URLCodec urlCodec = new URLCodec("UTF-8");

                String key = urlCodec.encode(pairs.getKey());
                sb.append(key + "=");
                if (pairs.getValue() != null && pairs.getKey() != null) {

                    String value = urlCodec.encode(pairs.getValue().toString());
                    sb.append(value);
                }
                if (it.hasNext()) sb.append("&");
            }

            httpEndpoint = sb.toString();

        } else httpEndpoint = this.getEndPoint();


        HttpRequestBase httpRequestBase = null;

        // Only POST is treated specially; every other method is sent as a GET without a body.
        if (RequestMethod.POST.equals(this.getRequestMethod())) {

            HttpPost httpPost = new HttpPost( httpEndpoint );
            httpRequestBase = httpPost;

            try {
                String requestBody = this.getRequestBody();
                // A null body leaves the POST without an entity.
                httpPost.setEntity( requestBody == null ? null : new StringEntity( requestBody, "UTF-8") );
            } catch (Exception e) {
                Ln.e(e, "Should never happen, cant find UTF-8?");
            }

            for (Map.Entry<String, String> pairs : this.getRequestHeaders().entrySet())
                httpPost.addHeader(pairs.getKey(), pairs.getValue());

        } else {
            HttpGet httpGet = new HttpGet( httpEndpoint );

            for (Map.Entry<String, String> pairs : this.getRequestHeaders().entrySet())
                httpGet.addHeader(pairs.getKey(), pairs.getValue());

            httpRequestBase = httpGet;
        }

        return httpRequestBase;
    }

    /**
     * Set by the factory to its shared settings object when it creates the request.
     */
    public BARequestSettings getSettings() {
        return settings;
    }

    public void setSettings(BARequestSettings settings) {
        this.settings = settings;
    }

}
