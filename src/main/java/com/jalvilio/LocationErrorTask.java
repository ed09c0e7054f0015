/*
 * Runnable that, when run, answers the stored script callback with status "error" and value "1".
 */
package com.jalvilio;

final class LocationErrorTask implements Runnable {

	private final JsCallback callback;

	LocationErrorTask(LocationCallback locationCallback, JsCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.sendResult("error", "1");
	}
}
