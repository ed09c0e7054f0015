package com.calnolor.nim.utily.http;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * HTTP calls of the chat module to its servers (group, member and user information). Failures
 * give null.
 */
public class HttpURLTools {
	/**
	 * The limit applies to connecting and to each wait for data, so a whole call can take longer
	 * than 30 s.
	 */
	private static final int TIMEOUT = 30 * 1000;

	private static CloseableHttpClient newClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	/**
	 * One client serves all GETs; it is built at class load and stays open for the life of the
	 * process.
	 */
	private static final CloseableHttpClient GET_CLIENT = newClient();

	/**
	 * GET; the response with its entity still open for the caller to read, or null on failure.
	 */
	public static HttpResponse getHttpResponse(String url) {
		try {
			// The caller must consume or close the entity; until then the pooled connection stays
			// taken.
			return GET_CLIENT.execute(new HttpGet(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET (same as getHttpResponse). */
	public static HttpResponse getResponse(String url) {
		return getHttpResponse(url);
	}

	/** GET (same as getHttpResponse). */
	public static HttpResponse doGet(String url) {
		return getHttpResponse(url);
	}

	/**
	 * Body of a request: a GET without params; with a Map a form POST; with a collection a POST
	 * of its JSON array; with anything else a POST of its text.
	 */
	public static String request(String url, Object params) {
		// Any exception, including one from a malformed URL, ends as null.
		try {
			if (params == null) {
				return execute(new HttpGet(url));
			}
			HttpPost post = new HttpPost(url);
			// Map is checked before Collection, so an object that is both is sent as a form.
			if (params instanceof Map) {
				post.setEntity(new UrlEncodedFormEntity(toPairs((Map<?, ?>) params), "UTF-8"));
			} else if (params instanceof Collection) {
				post.setEntity(new StringEntity(new JSONArray((Collection<?>) params).toString(),
						ContentType.APPLICATION_JSON));
			} else {
				post.setEntity(new StringEntity(params.toString(), ContentType.create("text/plain", "UTF-8")));
			}
			return execute(post);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Form POST; the response body. */
	public static String sendRequest(String url, Map<String, String> params) {
		return request(url, params);
	}

	/** Form POST; the response body. */
	public static String requestString(String url, Map<String, String> params) {
		return request(url, params);
	}

	private static List<NameValuePair> toPairs(Map<?, ?> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<?, ?> e : params.entrySet()) {
			// A null value is sent as an empty field, and a null key as the text "null".
			pairs.add(new BasicNameValuePair(String.valueOf(e.getKey()),
					e.getValue() == null ? "" : String.valueOf(e.getValue())));
		}
		return pairs;
	}

	private static String execute(org.apache.http.client.methods.HttpUriRequest request) throws Exception {
		// Each body request gets its own client, closed after the body is read, so no connection
		// outlives the call.
		CloseableHttpClient client = newClient();
		try {
			HttpResponse response = client.execute(request);
			// Only status 200 gives a body; any other status, even another 2xx, gives null.
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
	}
}
