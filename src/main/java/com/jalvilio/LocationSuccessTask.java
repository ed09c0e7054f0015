/*
 * Runnable carrying one location result; when run, it sends the result to the script callback as
 * "success" with the JSON serialised to text.
 */
package com.jalvilio;

import org.json.JSONObject;

final class LocationSuccessTask implements Runnable {

	private final JsCallback callback;
	private final JSONObject location;

	LocationSuccessTask(LocationCallback locationCallback,
			JsCallback callback, JSONObject location) {
		this.callback = callback;
		this.location = location;
	}

	@Override
	public void run() {
		callback.sendResult("success", location.toString());
	}

}
