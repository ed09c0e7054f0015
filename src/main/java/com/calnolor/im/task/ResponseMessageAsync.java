/*
 * Sends a read request for a user and a business item as an HTTP GET on a background thread.
 * doInBackground passes its string arguments to readResponse. readResponse joins the first three
 * into userId, bisId and type query parameters and reads the response body line by line.
 */
package com.calnolor.im.task;

import android.os.AsyncTask;

import com.calnolor.nim.utily.http.HttpURLTools;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class ResponseMessageAsync extends AsyncTask {
	private static String readResponse(String... params) {
		String str = null;
		StringBuffer paramsBuffer = new StringBuffer();
		paramsBuffer.append("userId=" + params[0]).append("&");
		paramsBuffer.append("bisId=" + params[1]).append("&");
		paramsBuffer.append("type=" + params[2]);

		HttpResponse httpResponse = HttpURLTools
				.getResponse("http://203.0.113.10:8085/im/iface/read?" + paramsBuffer.toString());
		if (httpResponse != null) {
			try {
				StringBuilder result = new StringBuilder();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(httpResponse.getEntity()
								.getContent()));

				String line;
				for (line = reader.readLine(); line != null; line = reader
						.readLine()) {
					result.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
				str = "";
			}
		}
		return str;
	}

	@Override
	protected Object doInBackground(Object... parmas) {
		return readResponse((String[]) parmas);
	}
}
