/*
 * Sends a request as an HTTP POST to its URL unchanged, with its headers and with its parameters
 * as a UTF-8 form-encoded body instead of the query string that the base class's GET builds.
 */
package com.renrador.smandroid.data.request;

import com.renrador.smandroid.data.delegate.Delegate;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * POST request with the parameters sent as a form-encoded body
 */
public class PostRequest <T> extends Request<T> {

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest(String url, Delegate<T>[] delegate) {
        super(url, delegate);
    }

    @Override
    protected HttpRequestBase getHttpRequest() throws Exception {
        HttpPost http = new HttpPost(getUrlString());
        addHeaders(http);
        addPostParameters(http);

        return http;
    }
}
