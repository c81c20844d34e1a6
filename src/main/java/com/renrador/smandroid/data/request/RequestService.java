package com.renrador.smandroid.data.request;

import android.app.Activity;

import com.renrador.smandroid.data.delegate.Delegate;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import roboguice.util.Ln;

/**
 * Class for handling requests.
 *
 * Running requests are put in a {@link HashMap}. The key of the map is the
 * {@link RequestParams} and the value is {@link Request}. Adding this kind of
 * mapping enabled us to notify concurrently running requests with the same
 * {@link RequestParams}
 */
public class RequestService {

    private static RequestService instance;

    /**
     * Running requests that may process with the same parameters
     */
    private final HashMap<RequestParams, Request> runningRequests = new HashMap<RequestParams, Request>();
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public static RequestService getInstance() {
        if (instance == null) {
            instance = new RequestService();
        }
        return instance;
    }

    /**
     * Start working with a request
     *
     * @param request
     *            {@link Request} that will be handled
     */
    public void start(final Request request, final Activity activity) {
        // Lookup and insert happen under one lock, so two equal requests cannot both start a call.
        synchronized (runningRequests) {

            // Requests whose RequestParams are equal as map keys share a single HTTP call.
            final Request runningRequest = runningRequests.get(request.getRequestParams());
            if (runningRequest != null) {

                Ln.d("start(); adding delegate. Request:%s;", request);

                // The new request is not run itself. Its delegates join the running request and
                // receive that request's result.
                runningRequest.addDelegate(request.getDelegates());
            } else {
                Delegate<Object> removeFromRunninRequestsDelegate = new Delegate<Object>() {
                    @Override
                    public void success(Object response) {
                        synchronized (runningRequests) {
                            runningRequests.remove(request.getRequestParams());
                        }
                    }

                    @Override
                    public void failure(Exception e) {
                        synchronized (runningRequests) {
                            runningRequests.remove(request.getRequestParams());
                        }
                    }
                };

                // This is added after the caller's delegates, so it runs last, and the entry stays
                // in the map until those delegates have been called.
                request.addDelegate(removeFromRunninRequestsDelegate);
                // The request is registered before execution, so a duplicate start finds it at
                // once.
                runningRequests.put(request.getRequestParams(), request);

                Ln.d("start(); starting request. Request:%s;", request);

                // The cached pool creates threads as needed, so concurrent requests do not wait
                // for each other.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        request.run(activity);
                    }
                });
            }
        }
    }
}
