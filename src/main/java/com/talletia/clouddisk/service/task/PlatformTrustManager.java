/*
 * Wraps the platform's default X509 trust manager and forwards client checks, server checks and
 * the accepted issuer list to it. The delegate is looked up once in the constructor. If none is
 * found, every check throws CertificateException and no issuers are reported.
 */
package com.talletia.clouddisk.service.task;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {

    final AuthAccountManager owner;

    // platform trust manager that performs the actual certificate checks
    private final X509TrustManager defaultManager;

    PlatformTrustManager(AuthAccountManager authAccountManager) {
        owner = authAccountManager;
        defaultManager = findDefaultManager();
    }

    private static X509TrustManager findDefaultManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // Takes the first X509TrustManager returned; on a GeneralSecurityException, or when
            // none is found, the result is null.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] cert, String s) throws CertificateException {
        // Rejects rather than accepts when no delegate exists.
        if (defaultManager == null) {
            throw new CertificateException("No trust manager available");
        }
        defaultManager.checkClientTrusted(cert, s);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] cert, String s) throws CertificateException {
        if (defaultManager == null) {
            throw new CertificateException("No trust manager available");
        }
        defaultManager.checkServerTrusted(cert, s);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        if (defaultManager == null) {
            return new X509Certificate[0];
        }
        return defaultManager.getAcceptedIssuers();
    }
}
