/*
 * Base for the sharing requests, typed to deliver the response body as a String. It treats every
 * HTTP status as a success, and it reads the whole response stream as UTF-8 text.
 */
package com.renrador.smandroid.sharing.request;

import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.data.request.Request;
import com.renrador.smandroid.data.request.Response;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class SharingRequest extends Request<String> {

    public SharingRequest(String urlString) {
        super(urlString);
    }

    public SharingRequest(String urlString, Delegate<String>[] delegates) {
        super(urlString, delegates);
    }

    @Override
    protected boolean isErrorStatus(int statusCode) {
        // The social services read the error in the body, such as an expired token's.
        return false;
    }

    @Override
    protected Response<String> decodeHttpResponse(InputStream inputStream) throws Exception {
        // Reads the entire stream into memory as UTF-8. An empty body gives an empty string, not
        // null.
        String content = IOUtils.toString(inputStream, "UTF-8");
        return new Response<String>(content);
    }
}
