/*
 * Checks hostnames by passing each call to the platform's default HttpsURLConnection verifier.
 * That verifier is captured once when the class loads, so a default set later is not picked up.
 */
package com.talletia.clouddisk.service.task;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {

	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection
			.getDefaultHostnameVerifier();

	final AuthAccountManager owner;

	PlatformHostnameVerifier(AuthAccountManager manager) {
		owner = manager;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
}
