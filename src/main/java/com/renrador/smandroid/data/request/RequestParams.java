package com.renrador.smandroid.data.request;

import java.util.LinkedHashMap;

/**
 * URL, headers and parameters of a {@link Request}. RequestService keys running requests by it,
 * so two params are equal when all three are. A parameter added again under the same key gets
 * its values joined with commas (several "tags", for example).
 */
public class RequestParams {

    public String urlString;

    public final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    public final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addParameter(String key, String value) {
        String current = parameters.get(key);
        parameters.put(key, current == null ? value : current + "," + value);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((urlString == null) ? 0 : urlString.hashCode());
        result = prime * result + headers.hashCode();
        result = prime * result + parameters.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RequestParams))
            return false;
        RequestParams other = (RequestParams) obj;
        return (urlString == null ? other.urlString == null : urlString.equals(other.urlString))
                && headers.equals(other.headers) && parameters.equals(other.parameters);
    }
}
