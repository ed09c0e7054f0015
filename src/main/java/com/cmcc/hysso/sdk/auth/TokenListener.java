package com.cmcc.hysso.sdk.auth;

import org.json.JSONObject;

/**
 * Implemented by callers to receive each SDK result as JSON.
 */
public interface TokenListener {

	/**
	 * 应用执行结果回调接口，业务代码需要实现该接口
	 * @param result 结果JSON，包含 "resultCode"
	 */
	void onResult(JSONObject result);
}
