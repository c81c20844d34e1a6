/*
 * Builds an HTTP POST to the API base URL held in REQUEST_POST_API_URL, and passes that base to
 * APIRequest so that setApiCall keeps it. getHttpRequest copies the headers and sets the
 * parameters as a form body. If setRequestBody has been called with a non-blank value before the
 * request runs, that string replaces the form body.
 */
package com.renrador.smandroid.data.request;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.Delegate;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * POST request to the internal API with an optional string body
 *
 */
public class APIPostRequest extends APIRequest {

    private static final String REQUEST_POST_API_URL = SMAndroidConstants.REQUEST_POST_API_URL;
    private String requestBody;

    /**
     * Create a post request
     *
     * @param apiCall
     */
    public APIPostRequest(String apiCall) {
        super(REQUEST_POST_API_URL, apiCall);
    }

    /**
     * Create a post request with a delegate
     *
     * @param apiCall
     */
    public APIPostRequest(String apiCall, Delegate<String>[] delegate) {
        super(REQUEST_POST_API_URL, apiCall, delegate);
    }

    @Override
    protected HttpRequestBase getHttpRequest() throws Exception {
        HttpPost http = new HttpPost(getUrlString());
        addHeaders(http);
        addPostParameters(http);

        // A null, empty or whitespace-only body keeps the form-encoded parameters as the entity.
        // Any other body replaces them, so the parameters are not sent.
        if(StringUtils.isNotBlank(requestBody)){
            http.setEntity(new StringEntity(this.requestBody, "UTF-8"));
        }

        return http;
    }

    public void setRequestBody(String body) {
        this.requestBody = body;
    }

    public String getRequestBody(){
        return this.requestBody;
    }

}
