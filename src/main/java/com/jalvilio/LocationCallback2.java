package com.jalvilio;

import org.json.JSONObject;

/**
 * 定位结果回调
 */
public interface LocationCallback2 {

	/**
	 * @param result {lat, lon, address, time}
	 */
	void onLocation(JSONObject result);

	void onError();
}
