package com.cmcc.hysso.request;

import android.os.Bundle;

import com.cmcc.hysso.service.ResultCallback;

/**
 * 排队等待处理的一个认证请求：请求参数与结果回调
 */
public class BusinessRequest {

	private final Bundle bundle;
	private final ResultCallback callback;

	/**
	 * Both are kept as given; callback receives the result for this bundle.
	 */
	public BusinessRequest(Bundle bundle, ResultCallback callback) {
		this.bundle = bundle;
		this.callback = callback;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public ResultCallback getCallback() {
		return callback;
	}
}
