/*
 * Builds HTTPS sockets from its own TLS context, whose single trust manager consults the
 * platform's default trust store and then the key store given to the constructor. Sockets layered
 * over an existing connection get the superclass's host name check before they are returned. The
 * trust manager list is built once, at construction, and later checks only read it.
 */
package com.lanmeza.boltbml.api;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory that trusts the certificates of the given key store besides the system's
 * default trust. Only the Android-era members of SSLSocketFactory are overridden.
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory {

    /**
     * Created in the field initializer, before the constructor body runs; getInstance may throw
     * NoSuchAlgorithmException, which the constructor's throws clause covers.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public AdditionalKeyStoresSSLSocketFactory(KeyStore keyStore) throws Exception {
        super(keyStore);
        // Null key managers mean no client certificate is offered; a null SecureRandom keeps the
        // default source.
        sslContext.init(null, new TrustManager[] {new AdditionalKeyStoresTrustManager(keyStore)}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // Checks the host name against the server certificate; on a mismatch the verifier throws
        // and the socket is not returned.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * A chain passes when the default trust managers or those of the extra key store accept it.
     */
    private static class AdditionalKeyStoresTrustManager implements X509TrustManager {

        /**
         * Default managers come first, then the extra store's, and checkServerTrusted tries them
         * in this order.
         */
        private final List<X509TrustManager> trustManagers = new ArrayList<X509TrustManager>();

        AdditionalKeyStoresTrustManager(KeyStore... additionalKeyStores) throws Exception {
            List<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();
            TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore loads the platform's default trust anchors.
            original.init((KeyStore) null);
            factories.add(original);
            for (KeyStore keyStore : additionalKeyStores) {
                TrustManagerFactory additional = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                additional.init(keyStore);
                factories.add(additional);
            }
            for (TrustManagerFactory factory : factories) {
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManagers.add((X509TrustManager) tm);
                    }
                }
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains are judged by the first manager only, which comes from the default
            // factory.
            trustManagers.get(0).checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Example: a chain issued by a CA found only in the extra store fails the default
            // manager, its exception is kept, and the next manager accepts it. If every manager
            // rejects the chain, the last exception is thrown.
            CertificateException last = null;
            for (X509TrustManager tm : trustManagers) {
                try {
                    tm.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException e) {
                    last = e;
                }
            }
            throw last != null ? last : new CertificateException("No trust manager");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Joins every manager's issuers, so a CA present in both stores appears twice.
            List<X509Certificate> issuers = new ArrayList<X509Certificate>();
            for (X509TrustManager tm : trustManagers) {
                for (X509Certificate c : tm.getAcceptedIssuers()) {
                    issuers.add(c);
                }
            }
            return issuers.toArray(new X509Certificate[issuers.size()]);
        }
    }
}
