/*
 * Checks a server's certificate chain by passing it to the platform's default X.509 trust manager.
 * Client chains are accepted without any check.
 */
package com.zentezo.yellowpage.api;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	
	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) {
	}
	
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The server's chain is checked against the platform's trusted certificates.
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory load the platform's default trust store.
			factory.init((KeyStore) null);
			((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			// The interface can only throw CertificateException, so factory setup failures are
			// wrapped in it and the chain is rejected.
			throw new CertificateException(e);
		}
	}
	
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
