package com.renrador.smandroid.data.request;

import android.app.Activity;

import com.lanmeza.boltbml.api.AdditionalKeyStoresSSLSocketFactory;
import com.renrador.smandroid.R;
import com.renrador.smandroid.SMAndroid;
import com.renrador.smandroid.SMAndroidConstants;
import com.renrador.smandroid.data.delegate.Delegate;
import com.renrador.smandroid.utils.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import roboguice.util.Ln;

/**
 * Superclass for all requests.
 * Equip with URL and headers, and attach desired {@link Delegate} in order to receive result.
 */
public class Request<T> {

    /**
     * This is built once, when the class is initialised. If the keystore cannot be loaded, the
     * RuntimeException surfaces as ExceptionInInitializerError and no Request can be created.
     */
    protected static SSLSocketFactory sslSocketFactory = createAdditionalCertsSSLSocketFactory();
    protected final HttpClient httpClient;
    protected RequestParams requestParams = new RequestParams();
    protected List<Delegate<T>> delegates = new ArrayList<Delegate<T>>();

    /**
     * Every request gets its own DefaultHttpClient, with the same value for both the connect
     * timeout and the read timeout.
     */
    private Request() {

        int requestTimeout = SMAndroidConstants.REQUEST_TIMEOUT_MILLIS;
        BasicHttpParams params = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, requestTimeout);

        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, requestTimeout);

        httpClient = new DefaultHttpClient(params);

        SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // HTTPS connections use the factory backed by the bundled keystore.
        registry.register(new Scheme("https", sslSocketFactory, 443));
    }

    protected static SSLSocketFactory createAdditionalCertsSSLSocketFactory() {
        final SMAndroid context = SMAndroid.getApplication();
        try {
            // BKS is the keystore format the bundled resource must be stored in.
            final KeyStore ks = KeyStore.getInstance("BKS");

            // additional trusted certificates bundled as a raw BKS resource
            final InputStream inputStream =  context.getResources().openRawResource(R.raw.geotruststore);
            try {
                ks.load( inputStream, context.getString(R.string.conf_mystore_pass).toCharArray());
            } finally {
                // The resource stream is closed even if load fails.
                inputStream.close();
            }

            return new AdditionalKeyStoresSSLSocketFactory(ks);

        } catch( Exception e ) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Create a request
     *
     * @param urlString            a url of the request
     */
    public Request(String urlString) {
        // this() must run first, because it creates the final httpClient.
        this();

        setUrlString(urlString);
    }

    /**
     * Create a request
     *
     * @param urlString
     *            a url of the request
     * @param delegates
     */
    public Request(String urlString, Delegate<T>... delegates) {
        this(urlString);
        addDelegate(delegates);
    }

    /**
     * @return a url of this request
     */
    public String getUrlString() {
        return getRequestParams().urlString;
    }

    /**
     * Set an url of the request
     *
     * @param urlString
     *            an url
     */
    public void setUrlString(String urlString) {
        getRequestParams().urlString = urlString;
    }

    /**
     * Add a header to this request
     *
     * @param key
     * @param value
     */
    public void addHeader(String key, String value) {
        requestParams.addHeader(key, value);
    }

    /**
     * Add a parameter to this request
     *
     * Note that parameters are handled differently depending on the type of the
     * request. GET requests are transmitted within the url and POST requests
     * within the body.
     *
     * @param key
     * @param value
     */
    public void addParameter(String key, String value) {
        requestParams.addParameter(key, value);
    }

    /**
     * @return Parameters for this request
     */
    public RequestParams getRequestParams() {
        return requestParams;
    }

    /**
     * Add delegate to a request
     *
     * @param delegates
     */
    public void addDelegate(Delegate<T>... delegates) {
        // Delegates are added under the list's lock because RequestService.start can add them from
        // another thread while the request is running.
        synchronized (this.delegates) {
            Collections.addAll(this.delegates, delegates);
        }
    }

    /**
     * Add delegate to a request
     *
     * @param delegates
     */
    public void addDelegate(List<Delegate<T>> delegates) {
        synchronized (this.delegates) {
            this.delegates.addAll(delegates);
        }
    }

    /**
     * @return delegates of this request
     */
    protected List<Delegate<T>> getDelegates() {
        return delegates;
    }

    /**
     * Hook for subclasses whose server response needs more work.
     *
     * @param responseContainer contains a response from the server
     * @return {@link Response} container for an error or a result
     */
    protected Response<T> doInBackground(Response<T>... responseContainer) {
        // This returns the first element, so an empty array throws ArrayIndexOutOfBoundsException.
        return responseContainer[0];
    }

    /**
     * Do request and parse response from the server
     *
     * @return {@link Response} container for an error or a result
     */
    private Response<T> doWorkInBackground(Void... unused) {

        Response<T> response = null;

        // When offline, no HTTP call is made and delegates get a failure carrying a
        // ConnectException.
        if (!NetworkUtils.isOnline(SMAndroid.getApplication())) {
            Exception applicationException = new ConnectException("No internet available at this request.");
            response = new Response<T>(applicationException);
        } else {

            InputStream inputStream = null;
            InputStream response_is = null;
            ByteArrayOutputStream baos = null;
            ByteArrayInputStream bais = null;
            try {
                HttpRequestBase http = getHttpRequest();

                Ln.d("doInBackground(); http request start. request:%s;", this);

                HttpResponse httpResponse = httpClient.execute(http);

                Ln.d("doInBackground(); http response received. request:%s;", this);

                final int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (isErrorStatus(statusCode)) {
                    throw new HttpResponseException(statusCode, httpResponse.getStatusLine().getReasonPhrase());
                }

                final HttpEntity entity = httpResponse.getEntity();
                inputStream = entity.getContent();

                final Header contentEncoding = entity.getContentEncoding();
                // The body is unwrapped only when the server marks it gzip, matching the
                // Accept-Encoding header that APIRequest sends.
                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                response_is = new BufferedInputStream(inputStream);

                // The decoder receives the possibly unwrapped stream. The base decoder closes it
                // itself.
                response = decodeHttpResponse(inputStream);

                Ln.d("doInBackground(); http response read. request:%s;", this);

                // The entity is consumed only after a successful decode.
                entity.consumeContent();
            } catch (Exception e) {
                // Any exception, including one from decoding, becomes a failed Response, so
                // delegates always get either success or failure.
                response = new Response(e);
            } finally {
                // closeQuietly ignores null and already-closed streams, so it is safe whichever
                // branch was reached.
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(response_is);
                IOUtils.closeQuietly(baos);
                IOUtils.closeQuietly(bais);
            }
        }
        return response;
    }

    /**
     * Create a {@link HttpRequestBase} representing the request
     *
     * @return {@link HttpGet} for HTTP Get request or {@link HttpPost} for HTTP
     *         Post request.
     * @throws Exception
     */
    protected HttpRequestBase getHttpRequest() throws Exception {
        String urlString = getRequestParams().urlString;

        if (!getRequestParams().parameters.isEmpty()) {
            if (!urlString.endsWith("?")) {
                urlString += "?";
            }
            Set<String> keys = getRequestParams().parameters.keySet();
            Iterator<String> iterator = keys.iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                urlString += key + "=" + URLEncoder.encode(getRequestParams().parameters.get(key), "UTF-8");
                if (iterator.hasNext()) {
                    urlString += "&";
                }
            }
        }

        HttpRequestBase http = new HttpGet(urlString);
        addHeaders(http);

        return http;
    }

    protected void addHeaders(AbstractHttpMessage http){
        // There is one value per header name.
        for (String key : getRequestParams().headers.keySet()) {
            http.addHeader(key, getRequestParams().headers.get(key));
        }
    }

    protected void addPostParameters(HttpPost http) throws UnsupportedEncodingException {
        final LinkedHashMap<String, String> parameters = getRequestParams().parameters;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (String key : parameters.keySet()) {
            nameValuePairs.add(new BasicNameValuePair(key, parameters.get(key)));
        }

        // The values are sent as UTF-8. With no parameters, an empty body is still set.
        http.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    }

    /**
     * Whether a response with this status is an error whose body is not decoded.
     */
    protected boolean isErrorStatus(int statusCode) {
        return statusCode >= 400;
    }

    /**
     * Decode an input stream from the server
     *
     * @param stream
     *            an input stream containing the server response
     * @return {@link Response} container the result or an occurred exception
     * @throws Exception
     */
    protected Response<T> decodeHttpResponse(InputStream stream) throws Exception {
        final Response<T> response;
        try {
            // The whole body is read into memory as UTF-8.
            response = new Response<T>((T) IOUtils.toString(stream, "UTF-8"));

        } finally {
            IOUtils.closeQuietly(stream);
        }
        return response;
    }

    private void onPostExecute(Response<T> result) {

        // A snapshot is iterated, so the list can still be added to while delegates run. A
        // delegate added after the copy is taken is not notified.
        List<Delegate<T>> recipients = new ArrayList<Delegate<T>>();
        synchronized (delegates) {
            recipients.addAll(delegates);
        }

        for (Delegate<T> delegate : recipients) {
            // Each delegate receives exactly one call, either success or failure.
            if (result.isSuccess()) {
                delegate.success(result.getResponse());
            } else {
                delegate.failure(result.getException());
            }
        }
    }

    @Override
    public String toString() {
        // This is logged at debug level and includes all headers and parameters.
        return String.format("{request:[%s]; headers:[%s]; params:[%s];}", getUrlString(), getRequestParams().headers, getRequestParams().parameters);
    }

    public void run(Activity act) {
        // This blocks the calling thread. RequestService runs it on its pool.
        final Response<T> res = doWorkInBackground();
        // With an Activity, delegates run on its UI thread. Without one, they run on the calling
        // thread.
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostExecute(res);
                }
            });

        } else {
            onPostExecute(res);
        }
    }
}
