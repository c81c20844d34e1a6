/*
 * Builds the HTTP DELETE for a sharing request. A DELETE here carries no body, so the request
 * parameters are appended to the URL as a query string before the headers are added.
 */
package com.renrador.smandroid.sharing.request;

import com.renrador.smandroid.data.delegate.Delegate;

import android.net.Uri;

import java.util.Iterator;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpRequestBase;

public class SharingDeleteRequest extends SharingRequest {

    public SharingDeleteRequest(String urlString) {
        super(urlString);
    }

    public SharingDeleteRequest(String urlString, Delegate<String>[] delegates) {
        super(urlString, delegates);
    }

    @Override
    protected HttpRequestBase getHttpRequest() {
        String urlStr = getUrlString();
        if (!getRequestParams().parameters.isEmpty()) {
            // Adds the separator only when the URL does not already end in '?', so a URL ending in
            // '?' does not get '??'.
            if (!urlStr.endsWith("?")) {
                urlStr += "?";
            }
            Iterator<String> iter = getRequestParams().parameters.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                urlStr += key + "=" + Uri.encode(getRequestParams().parameters.get(key));
                // '&' goes only between pairs, so there is no trailing separator. Pair order
                // follows the map's key iteration.
                if (iter.hasNext()) {
                    urlStr += "&";
                }
            }
        }
        HttpDelete httpRequest = new HttpDelete(urlStr);
        addHeaders(httpRequest);
        return httpRequest;
    }
}
