/*
 * Accepts a TLS session when the platform's default hostname verifier matches its certificate to
 * either of two fixed host names.
 */
package com.zentezo.yellowpage.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PinnedHostnameVerifier  implements HostnameVerifier {

	@Override
	public final boolean verify(String hostname, SSLSession ssl) {
		HostnameVerifier secHV = HttpsURLConnection.getDefaultHostnameVerifier();
		return secHV.verify("a.yellowpage.example", ssl) ||  secHV.verify("a1.yellowpage.example", ssl);
	}

}
