package com.jalvilio;

import com.jalvilio.sys.service.CoreService;

import org.json.JSONObject;

/**
 * Receives a location outcome from the requester and re-posts it as a task to
 * CoreService.mainHandler, so the script callback gets the fix JSON or an error on that handler's
 * thread.
 */
final class LocationCallback implements LocationCallback2 {

	private final JsCallback callback;

	LocationCallback(LocationBridge locationBridge, JsCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onLocation(JSONObject result) {
		CoreService.mainHandler.post(new LocationSuccessTask(this, callback, result));
	}

	@Override
	public void onError() {
		CoreService.mainHandler.post(new LocationErrorTask(this, callback));
	}

}
