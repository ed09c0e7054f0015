package com.jalvilio;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单HTTP客户端：用HttpURLConnection执行UrlRequest。
 * 参数 http.connection.timeout / http.socket.timeout (毫秒) 为连接、读超时
 */
public class HttpClient {

	private final HttpParams params = new BasicHttpParams();

	/**
	 * 执行结果
	 */
	public static final class Response {
		private final int statusCode;
		private final EntityContent entity;

		Response(int statusCode, EntityContent entity) {
			this.statusCode = statusCode;
			this.entity = entity;
		}

		public int getStatusCode() {
			return statusCode;
		}

		public EntityContent getEntity() {
			return entity;
		}
	}

	public HttpParams getParams() {
		return params;
	}

	public Response execute(UrlRequest request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
		conn.setConnectTimeout(params.getIntParameter("http.connection.timeout", 30000));
		conn.setReadTimeout(params.getIntParameter("http.socket.timeout", 30000));
		conn.setRequestMethod(request.method);
		try {
			if (request.entity != null) {
				conn.setDoOutput(true);
				ContainerInfo type = request.entity.getContentType();
				if (type != null) {
					conn.setRequestProperty("Content-Type", type.getPath());
				}
				OutputStream out = conn.getOutputStream();
				request.entity.writeTo(out);
				out.close();
			}
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			return new Response(status, new StringEntity(body.toString("UTF-8"), "UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
