package com.renrador.smandroid.data.request;

import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.Settings;
import com.renrador.smandroid.data.delegate.Delegate;

/**
 * Request to our internal API endpoint
 *
 */
public class APIRequest extends Request<String> {

    /**
     * HTTP header for the app deviceType
     */
    private static final String DEVICE_TYPE_HEADER = "app_t";

    /**
     * HTTP header for the app version
     */
    private static final String APP_VERSION_HEADER = "app_av";

    /**
     * HTTP header for the device model
     */
    private static final String DEVICE_MODEL_HEADER = "app_m";

    /**
     * HTTP header for the OS version
     */
    private static final String OS_VERSION_HEADER = "app_ov";

    /**
     * HTTP header for the device locale
     */
    private static final String DEVICE_LOCALE_HEADER = "app_l";

    /**
     * HTTP header for the device identfier
     */
    private static final String DEVICE_ID_HEADER = "app_d";

    /**
     * Value for Android devices
     */
    private static final String DEVICE_TYPE_VALUE = "Android";

    /**
     * These are read from Settings when this class is initialised, so every request sends the same
     * values.
     */
    private static final String deviceType = DEVICE_TYPE_VALUE;

    private static final String appVersion = Settings.APP_VERSION;

    private static final String deviceModel = Settings.DEVICE_MODEL;

    private static final String osVersion = Settings.OS_VERSION;

    private static final String deviceLocale = Settings.DEVICE_LOCALE;

    private static final String deviceId = Settings.DEVICE_ID;

    /**
     * Base URL this request was created with
     */
    private final String apiUrl;

    /**
     * Create a request to the internal API endpoint
     *
     * @param apiUrl
     *            an url pointing to the API endpoint
     * @param apiCall
     *            an API call
     */
    public APIRequest(String apiUrl, String apiCall) {
        // The URL and the call are joined with no separator, so any slash between them must be in
        // one of the two strings.
        super(apiUrl + apiCall);
        this.apiUrl = apiUrl;

        addHeader(APP_VERSION_HEADER, appVersion);
        addHeader(DEVICE_TYPE_HEADER, deviceType);
        addHeader(DEVICE_MODEL_HEADER, deviceModel);
        addHeader(OS_VERSION_HEADER, osVersion);
        addHeader(DEVICE_LOCALE_HEADER, deviceLocale);
        addHeader(DEVICE_ID_HEADER, deviceId);
        // Request.doWorkInBackground unwraps the body only when the response's Content-Encoding is
        // gzip.
        addHeader("Accept-Encoding", "gzip");
    }

    /**
     * Create a request to the internal API endpoint
     *
     * @param apiCall
     *            an API call
     */
    public APIRequest(String apiCall) {
        this(SMAndroidConstants.REQUEST_API_URL, apiCall);
    }

    /**
     * Create a request to the internal API endpoint
     *
     * @param apiUrl
     *            an url pointing to the API endpoint
     * @param apiCall
     *            an API call
     * @param delegate
     */
    public APIRequest(String apiUrl, String apiCall, Delegate<String>... delegate) {
        this(apiUrl, apiCall);

        // An explicit null array is skipped because Collections.addAll would throw on it.
        if (delegate != null) {
            addDelegate(delegate);
        }
    }

    /**
     * Create a request to the internal API endpoint
     *
     * @param apiCall
     *            an API call
     * @param delegate
     */
    public APIRequest(String apiCall, Delegate<String>... delegate) {
        this(apiCall);

        if (delegate != null) {
            addDelegate(delegate);
        }
    }

    /**
     * Set API call
     *
     * @param apiCall
     *            a valid API call
     */
    public void setApiCall(String apiCall) {
        // This uses the base URL the request was created with, such as the one from
        // APIPostRequest.
        setUrlString(apiUrl + apiCall);
    }
}
