package com.renrador.smandroid.data.request;

/**
 * Class acting as a response container for a request. The response is with
 * content or exception depending on how the request went
 */
public class Response<T> {

    /**
     * A response from server or decoded data
     */
    private T response;

    /**
     * An exception occurred when doing a request
     */
    private Exception exception;

    /**
     * Is a request successful or not
     */
    private boolean isSuccess;

    /**
     * Create a response for a successful request
     *
     * @param response
     */
    public Response(T response) {
        // This counts as success even when response is null.
        this.response = response;
        this.isSuccess = true;
    }

    /**
     * Create a response for an unsuccessful request
     */
    public Response(Exception exception) {
        // getResponse returns null for a failed response.
        this.exception = exception;
        this.isSuccess = false;
    }

    /**
     * @return a response from server
     */
    public T getResponse() {
        return response;
    }

    /**
     * @return is a request successful or not
     */
    public boolean isSuccess() {
        // Success is fixed by which constructor was used, not by inspecting the values.
        return isSuccess;
    }

    /**
     * @return an occurred exception
     */
    public Exception getException() {
        return exception;
    }
}
