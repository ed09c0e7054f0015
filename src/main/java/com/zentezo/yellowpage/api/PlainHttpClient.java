/*
 * Sends a form-encoded POST over plain HTTP and returns the response body as a string, or null
 * when reading the response fails. Errors while writing are only printed, so the read step still
 * runs on the connection stored in the field that both steps share, and that connection is
 * disconnected at the end.
 */
package com.zentezo.yellowpage.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PlainHttpClient {
	
	private String response;
	private HttpURLConnection connection;
    
	public PlainHttpClient() {
		this.response = "";
		this.connection = null;
	}
	
	public final String post(String url, String params) {
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(40000);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.connect();
			
			OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			// A null body still opens and closes the stream, sending an empty request body.
			if (params != null) {
				osw.write(params);
			}
			osw.flush();
			osw.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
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
		} catch(Exception e) {
			e.printStackTrace();
			response = null;
		} finally {
			try {
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}

}
