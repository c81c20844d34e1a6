/*
 * Builds the HTTP POST for a sharing request. The URL is used as given, headers are added, and the
 * request parameters are attached by the superclass's post-parameter step, which may throw.
 */
package com.renrador.smandroid.sharing.request;

import com.renrador.smandroid.data.delegate.Delegate;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public class SharingPostRequest extends SharingRequest {

    public SharingPostRequest(String urlString) {
        super(urlString);
    }

    public SharingPostRequest(String urlString, Delegate<String>[] delegates) {
        super(urlString, delegates);
    }

    @Override
    protected HttpRequestBase getHttpRequest() throws Exception {
        HttpPost httpRequest = new HttpPost(getUrlString());
        addHeaders(httpRequest);
        // Headers are set first and the parameters go into the body after them.
        addPostParameters(httpRequest);
        return httpRequest;
    }
}
