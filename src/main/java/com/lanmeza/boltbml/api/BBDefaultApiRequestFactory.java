/*
 * Creates API requests by reflection and supplies the shared context, thread pool and HTTP client
 * they run with. createRequest loads the class named by joining requestsPackage and the request
 * name, instantiates it, hands it the parameters and calls build(). useDefaults installs a cached
 * thread pool and an HTTP client whose https scheme uses a keystore read from the app's raw
 * resources. The context must therefore be set, by constructor or setContext, before useDefaults
 * runs; otherwise getContext() returns null and client creation fails with a RuntimeException.
 */
package com.lanmeza.boltbml.api;

import android.content.Context;

import com.lanmeza.boltbml.R;
import com.lanmeza.boltbml.config.BBSettings;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.ClassUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class BBDefaultApiRequestFactory implements BBApiRequestFactory {

    private AbstractHttpClient httpClient;

    private ExecutorService executorService;

    private Context context;

    private String requestsPackage;

    /**
     * Uses the runtime class, so a subclass in another package looks up requests in its own
     * package unless setRequestsPackage overrides it.
     */
    public BBDefaultApiRequestFactory() {
        // Names are resolved against the runtime class's package, e.g.
        // "BBGetAccountDetailsRequest" becomes
        // com.lanmeza.boltbml.api.BBGetAccountDetailsRequest.
        this.requestsPackage = this.getClass().getPackage().getName();
    }

    public BBDefaultApiRequestFactory(Context context) {
        this();
        this.context = context;
    }

    public BBDefaultApiRequestFactory useDefaults() {
        setExecutorService(createDefaultExecutorService());
        setHttpClient(createDefaultHttpClient());
        return this;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public BBApiRequest<BBApiResponse, BBApiRequestFactory> createRequest(String requestName, final Map<String, Object> params) {
        BBApiRequest ret;

        try {
            String className = requestsPackage + "." + requestName;
            Class reqClass = ClassUtils.getClass(className);
            // Needs a public no-argument constructor on the request class; the raw cast means a
            // loaded class that is not a BBApiRequest fails here with ClassCastException.
            ret = (BBApiRequest) reqClass.newInstance();

            // Set before build() because build implementations read variablesMap, as the account
            // details request does for its session key.
            ret.setVariablesMap(params);
            ret.build();
        }
        catch (Exception e) {
            // Every failure, including a missing class, a failed instantiation or an exception
            // thrown by build(), surfaces under this one message.
            throw new RuntimeException("Cannot find BBApiRequest for requestName " + requestName, e);
        }

        return ret;
    }

    public Context getContext() {
        return context;
    }

    public BBDefaultApiRequestFactory setContext(Context context) {
        this.context = context;
        return this;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public BBDefaultApiRequestFactory setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
        return this;
    }

    public AbstractHttpClient getHttpClient() {
        return httpClient;
    }

    public BBDefaultApiRequestFactory setHttpClient(AbstractHttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public String getRequestsPackage() {
        return requestsPackage;
    }

    public BBDefaultApiRequestFactory setRequestsPackage(String requestsPackage) {
        this.requestsPackage = requestsPackage;
        return this;
    }

    public ExecutorService createDefaultExecutorService() {
        // Unbounded pool: each submitted task reuses an idle thread or starts a new one.
        return Executors.newCachedThreadPool();
    }

    public DefaultHttpClient createDefaultHttpClient() {
        // The same limit applies to connecting and to waiting for data on the socket.
        int timeout = BBSettings.REQUEST_TIMEOUT_MILLIS;
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);

        SchemeRegistry registry = new SchemeRegistry();
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        // The registry is filled after the client is built; the connection manager already holds
        // this same registry object.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", createAdditionalCertsSSLSocketFactory(), 443));
        return client;
    }

    protected SSLSocketFactory createAdditionalCertsSSLSocketFactory() {
        try {
            final KeyStore ks = KeyStore.getInstance("BKS");

            // Get the raw resource, which contains the keystore with
            // your trusted certificates (root and any intermediate certs)
            final InputStream in = getContext().getResources().openRawResource(R.raw.bb_geotruststore);
            // The finally block closes the resource stream even when loading fails, for example on
            // a wrong password.
            try {
                // Initialize the keystore with the provided trusted
                // certificates. Also provide the password of the keystore
                ks.load(in, getContext().getString(R.string.bb_conf_mystore_pass).toCharArray());
            }
            finally {
                in.close();
            }
            AdditionalKeyStoresSSLSocketFactory factory = new AdditionalKeyStoresSSLSocketFactory(ks);
            return factory;
        }
        catch (Exception e) {
            // Any keystore or resource error becomes unchecked, so createDefaultHttpClient and
            // useDefaults fail instead of returning a client without the https scheme.
            throw new RuntimeException(e);
        }

    }

}
