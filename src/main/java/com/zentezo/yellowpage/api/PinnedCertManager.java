/*
 * Accepts a server's certificate chain only if every certificate checked is within its validity
 * dates, each is signed by the next, and one is signed by the key of the certificate held by the
 * owning SecureHttpClient, which is read at check time.
 */
package com.zentezo.yellowpage.api;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class PinnedCertManager implements X509TrustManager {

	final SecureHttpClient client;

	PinnedCertManager(SecureHttpClient client) {
		this.client = client;
	}
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}
	
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		if (chain == null) {
			throw new IllegalArgumentException("check server X509Certificate is null");
		}
		if (chain.length == 0) {
			throw new IllegalArgumentException("check server X509Certificate is empty");
		}
		boolean pinned = false;
		for (int i = 0; i < chain.length; i++) {
			X509Certificate cert = chain[i];
    			
			cert.checkValidity();
			// Without a loaded certificate nothing can match, so the chain is rejected below.
			if (client.certificate == null) {
				break;
			}
			try {
				cert.verify(client.certificate.getPublicKey());
				pinned = true;
				break;
			} catch (Exception e) {
			}
			// E.g. [server, intermediate] with the root pinned: server fails the pinned key but
			// passes the intermediate's, then the intermediate passes the pinned key.
			if (i + 1 < chain.length) {
				try {
					cert.verify(chain[i + 1].getPublicKey());
				} catch (Exception e) {
					throw new CertificateException("server certificate chain is not linked");
				}
			}
		}
		// The chain, linked from the server certificate upwards, must reach a certificate signed with the bundled certificate's key
		if (!pinned) {
			throw new CertificateException("server certificate is not signed by the pinned certificate");
		}
	}
	

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
