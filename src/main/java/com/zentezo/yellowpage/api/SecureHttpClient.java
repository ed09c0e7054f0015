/*
 * Sends a JSON POST over HTTPS, trusting the server only through PinnedCertManager and
 * PinnedHostnameVerifier, and returns the response body as a string, or null when reading it
 * fails. Each call first loads the bundled certificate into the certificate field, which the
 * pinned trust manager built with this client reads during the handshake, so loading must come
 * before connect. Errors while setting up or writing are printed, and the read step still runs on
 * the stored connection.
 */
package com.zentezo.yellowpage.api;

import android.annotation.SuppressLint;

import com.zentezo.yellowpage.main.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

@SuppressLint("TrulyRandom")
public final class SecureHttpClient {

	private String response ;
	private HttpsURLConnection connection;
	
	X509Certificate certificate;
	TrustManager[] trustAllManagers = { new TrustAllManager() };
	/**
	 * Created with this instance so its checks see the certificate loaded by post.
	 */
	TrustManager[] pinnedTrustManagers = { new PinnedCertManager(this) };

	public SecureHttpClient() {
		this.response = "";
		this.connection = null;
	}
	
	public final String post(String url, String params) {
		try {
			InputStream inputStream = new BufferedInputStream(App.getContext()
					.getAssets().open("aspire.cer"));
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			certificate = (X509Certificate) cf.generateCertificate(inputStream);
			inputStream.close();

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, pinnedTrustManagers, new SecureRandom());

			connection = (HttpsURLConnection)new URL(url).openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setHostnameVerifier(new PinnedHostnameVerifier());

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(40000);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			
			connection.setRequestProperty("content-Type",
					"application/json;charset=utf-8");
			// connect performs the TLS handshake, where the pinned chain check and host name check
			// run; a rejection lands in the catch below.
			connection.connect();
			
			OutputStreamWriter osw = new OutputStreamWriter(
					connection.getOutputStream(), "UTF-8");
			if (params != null) {
				osw.write(params);
			}
			osw.flush();
			osw.close();
			

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

			byte[] data = out.toByteArray();
			out.close();
			in.close();
			// Decoded with the platform default charset.
			response = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		} finally {
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return this.response;
	}

	

}
