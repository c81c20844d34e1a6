/*
 * Creates request objects by name through reflection, and supplies the Android context, executor
 * and HTTP clients that BABaseRequest.executeApiCall uses. Configure it with the with* and set*
 * calls before creating requests. Context and executor must be set before any request executes.
 * One BARequestSettings object is handed by reference to every request it creates.
 */
package com.lanmeza.boltapi.api;

import android.content.Context;

import com.lanmeza.boltapi.api.request.BAGetAccountDetailRequest;
import com.lanmeza.boltbml.api.BBApiRequestFactory;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.ClassUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BARequestFactory implements BBApiRequestFactory {

    private Context context;
    private ExecutorService executorService;

    /**
     * Defaults to the package holding BAGetAccountDetailRequest; request classes are looked up
     * there.
     */
    private String requestsPackage = BAGetAccountDetailRequest.class.getPackage().getName();

    /**
     * Shared by reference with every created request, so later hostname or authorisation changes
     * also reach requests already made.
     */
    private BARequestSettings requestSettings = new BARequestSettings();

    public BARequestFactory withContext(Context context) { setContext(context); return this; }
    public BARequestFactory withRequestHostname(String hostname) { requestSettings.setHostname(hostname); return this; }
    public BARequestFactory withRequestAuthorisation(String authorisation) { requestSettings.setAuthorisation(authorisation); return this; }

    public BARequestFactory withDefaultExecutorService() { setExecutorService(createDefaultExecutorService()); return this; }

    @Override
    public BABaseRequest createRequest(String requestName, Map<String, Object> variableMaps) {

        try {

            // Builds the class name as package + ".BA" + requestName, so "GetAccountDetailRequest"
            // resolves to BAGetAccountDetailRequest; the class needs an accessible no-argument
            // constructor.
            BABaseRequest request = (BABaseRequest) ClassUtils.getClass(requestsPackage + ".BA" + requestName).newInstance();

            request.setSettings(this.getRequestSettings());
            request.setVariablesMap(variableMaps);
            // Settings and variables are set before build so build can use them.
            request.build();

            return request;

        } catch (Exception e) {

            // Any lookup, instantiation or build failure is wrapped here with the requested name.
            throw new IllegalArgumentException("Failed to created BBApiRequest for requestName " + requestName, e);

        }

    }

    public DefaultHttpClient createDefaultHttpClient() {

        // Applies 15 seconds to both connecting and waiting for data; exceeding either is reported
        // by BABaseRequest as "TIMEOUT".
        int timeoutMillis = 15000;

        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

        return httpClient;
    }

    /**
     *
     * @return the Android context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Set the Android context
     *
     * @param context The Android context
     * @return This factory to use for chaining
     */
    public BARequestFactory setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The executor service in use.
     *
     * @return The executor service
     */
    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Set the executor service to use for service connections
     *
     * @param executorService The executor service to use for handling service calls
     * @return This to use for chaining
     */
    public BARequestFactory setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
        return this;
    }

    public String getRequestsPackage() {
        return requestsPackage;
    }

    public BARequestFactory setRequestsPackage(String requestsPackage) {
        this.requestsPackage = requestsPackage;
        return this;
    }

    /**
     * Creates the default executor service to use with service calls
     *
     * @return The default executor service
     */
    public ExecutorService createDefaultExecutorService() {
        // Threads are created on demand and reused when idle, with no upper bound.
        return Executors.newCachedThreadPool();
    }

    public BARequestSettings getRequestSettings() {
        return requestSettings;
    }

    /**
     * Replacing the object affects only requests created afterwards.
     */
    public void setRequestSettings(BARequestSettings requestSettings) {
        this.requestSettings = requestSettings;
    }

}
