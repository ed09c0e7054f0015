/*
 * Sends form data to an HTTP endpoint by POST and returns the response text. It can send the data
 * as a multipart body that carries up to one file, or as a URL-encoded form. Both public methods
 * first write the current time into the caller's own map under "sendUrlTime". They then build the
 * entity and run the request with 30-second connect and read timeouts. Failures go to the HTTP log
 * through LogFileUtil instead of being thrown.
 */
package com.calnolor.jttxl.netty.util;

import com.rennodor.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * URL客户端上传工具
 */
public class URLClientUtil {
	/**
	 * 使用multipart方式发送消息
	 * @param param
	 * @param imagePath
	 * @param ImageFieldName
	 * @param httpServerPath
	 */
	public static String uploadMultipart(Map<String, String> param, String imagePath,String ImageFieldName, String httpServerPath) {
		// 设置上传
		param.put("sendUrlTime", System.currentTimeMillis() + "");
		// Each map entry becomes a UTF-8 text part named by its key, added in the map's own
		// iteration order.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("utf-8"));
		Iterator<Entry<String, String>> iter = param.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			try {
				// If a text part cannot be created, the exception is only printed, that key is
				// left out and the upload goes on.
				StringBody st = new StringBody(entry.getValue(),Charset.forName("utf-8"));
				reqEntity.addPart(entry.getKey(), st);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// 如果上传路径不为空，则添加文件
		if (imagePath != null && !"".equals(imagePath.trim())) {
			// The file part is added only when imagePath is non-null and not blank after trimming,
			// so passing "" or "  " sends a text-only request.
			FileBody bin = new FileBody(new File(imagePath), "", "utf-8");
			reqEntity.addPart(ImageFieldName, bin);
		}
		// 上传文件
		String result = null;
		try {
			HttpClient httpclient = createHttpClient();
			HttpPost post = new HttpPost(httpServerPath);
			post.setEntity(reqEntity);
			// Each call builds a new client with createHttpClient, and execute blocks the calling
			// thread until a response arrives or a timeout fires.
			HttpResponse response = httpclient.execute(post);
			int stateCode = response.getStatusLine().getStatusCode();
			// There are three outcomes. A 200 returns the UTF-8 body, which may be empty and is
			// then only logged. Any other status returns an empty string. An exception returns
			// null, because result keeps its initial value.
			if (stateCode == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				result = EntityUtils.toString(resEntity, "utf-8");
				if (StringUtils.isEmpty(result)) {
					LogFileUtil.getInstance().logHttp(httpServerPath + "接口请求返回空...返回内容：" + result);
				}
			} else {
				LogFileUtil.getInstance().logHttp(httpServerPath + "接口请求失败...返回状态码：" + stateCode);
				result = "";
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().logHttp(httpServerPath + "接口请求异常...返回异常信息：" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (reqEntity != null) {
					// consumeContent on the request entity runs whether or not the request
					// succeeded, and its own failures are only printed.
					reqEntity.consumeContent();
				}
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 设置http属性
	 */
	private static DefaultHttpClient createHttpClient() {
		// Builds a client that uses HTTP/1.1, a UTF-8 content charset and Expect: 100-continue,
		// with the same 30-second value for the connect and socket read timeouts.
		HttpParams params = new BasicHttpParams();
		// set version
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		// set timeout
		int connectionTimeout = 30 * 1000;
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, connectionTimeout);
		// set connection manager
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain sockets get a default port of 8800 and TLS sockets 443; a default is used only
		// when the URL gives no explicit port.
		schemeRegistry.register(new Scheme("Http", PlainSocketFactory.getSocketFactory(), 8800));
		schemeRegistry.register(new Scheme("Https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe connection manager lets the returned client be used from several threads
		// at once.
		ClientConnectionManager conman = new ThreadSafeClientConnManager(params, schemeRegistry);
		// create httpclient
		return new DefaultHttpClient(conman, params);
	}

	/**
	 * 表单发送POST请求
	 *
	 * @param param
	 *            参数值
	 * @param httpServerPath
	 *            接口路径
	 */
	public static String postForm(Map<String, String> param, String httpServerPath) {
		// Returns the response body on a 200, and an empty string on any other status or on an
		// exception, so the caller never gets null.
		BufferedReader in = null;
		// 增加接口请求时间
		param.put("sendUrlTime", System.currentTimeMillis() + "");
		HttpPost post = new HttpPost(httpServerPath);
		String result = null;
		// Every entry, including the added timestamp, becomes one name-value pair, and the whole
		// form is URL-encoded as UTF-8.
		List<BasicNameValuePair> list = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : param.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(list, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		// 请求超时
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		post.setEntity(entity);
		// Unlike uploadMultipart, this uses a plain DefaultHttpClient, and its connection manager
		// is shut down in the finally block, so each call opens and releases its own connections.
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// Lines are decoded with the platform default charset and each gets a trailing
				// newline, so a body "ok" comes back as "ok\n" and an empty body stays empty.
				while ((line = in.readLine()) != null) {
					try {
						sb.append(line + "\n");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				result = sb.toString();
				if (StringUtils.isEmpty(result)) {
					// For paths ending in "vgp" or "vgp/", the function_id parameter is added to
					// the logged path, and the non-200 and exception branches repeat the same
					// rule. Changing httpServerPath here only affects the log text, because the
					// request was already built from the original value.
					if(httpServerPath.endsWith("vgp/") || httpServerPath.endsWith("vgp")){
						httpServerPath += StringUtils.defaultIfEmpty(param.get("function_id"));
					}
					LogFileUtil.getInstance().logHttp(httpServerPath + "接口请求返会空...返回内容：" + result);
				}
			} else {
				if(httpServerPath.endsWith("vgp/") || httpServerPath.endsWith("vgp")){
					httpServerPath += StringUtils.defaultIfEmpty(param.get("function_id"));
				}
				LogFileUtil.getInstance().logHttp(httpServerPath + "接口请求失败...返回状态码：" + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			if(httpServerPath.endsWith("vgp/") || httpServerPath.endsWith("vgp")){
				httpServerPath += StringUtils.defaultIfEmpty(param.get("function_id"));
			}
			LogFileUtil.getInstance().logHttp(httpServerPath + "接口请求异常...返回异常信息：" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return result != null ? result : "";
	}
}
