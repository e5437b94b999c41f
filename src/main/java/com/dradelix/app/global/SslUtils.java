/*
 * Builds a TLS socket factory that makes its trust decisions through the platform's default X509
 * trust manager, and provides a hostname verifier that defers to HttpsURLConnection's default.
 * createSocketFactory wraps a SystemTrustManager in an SSLContext. Each SystemTrustManager looks
 * up the default trust manager once, when it is constructed, and sends every check to it, failing
 * every check if none was found.
 */
package com.dradelix.app.global;

import android.annotation.SuppressLint;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {

    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSocketFactory() {
        // Any failure while getting or initialising the context is swallowed, and the method
        // returns null, so callers must handle a null factory.
        SSLSocketFactory result = null;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = {new SystemTrustManager()};
            // A null key manager array means no client certificate is offered, and SecureRandom
            // supplies the handshake randomness.
            context.init(null, trustManagers, new SecureRandom());
            result = context.getSocketFactory();
        } catch (Exception ignored) {
        }
        return result;
    }

    public static class SystemHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Fetches the default verifier on every call, so a later change to
            // HttpsURLConnection's default verifier takes effect here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    // Checks certificates against the platform's default trust store.
    public static class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager systemTrustManager = findSystemTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (systemTrustManager == null) {
                throw new CertificateException("No system trust manager available");
            }
            systemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (systemTrustManager == null) {
                throw new CertificateException("No system trust manager available");
            }
            systemTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Without a delegate this reports no accepted issuers instead of throwing, unlike the
            // two check methods.
            return systemTrustManager != null ? systemTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }

        private static X509TrustManager findSystemTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted CA store.
                factory.init((KeyStore) null);
                // The first X509TrustManager found is returned. If there is none, or the factory
                // throws, null is returned and every check above fails.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException ignored) {
            }
            return null;
        }
    }
}
