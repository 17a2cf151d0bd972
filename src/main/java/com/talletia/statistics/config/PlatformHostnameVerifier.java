/*
 * Hostname checks go to HttpsURLConnection's default verifier, fetched anew on each verify, so a
 * later change of that default applies to every check made after it.
 */
package com.talletia.statistics.config;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 将主机名校验交给系统默认的HostnameVerifier
 */
final class PlatformHostnameVerifier implements HostnameVerifier {
    
    final CloudClient owner;

    PlatformHostnameVerifier(CloudClient owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
