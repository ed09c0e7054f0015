/*
 * Receives the JSON result of the login confirmation with resultCode and resultString.
 */
package com.cmcc.hysso.sdk.qrcode;

import org.json.JSONObject;

public interface QrcodeCallback {

	void onResult(JSONObject result);

}
