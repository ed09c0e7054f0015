package com.cmcc.hysso.service;

import android.content.Context;
import android.os.Bundle;

/**
 * 认证业务的执行者（BusinessThread）
 */
public interface BusinessService {

	/**
	 * 初始化并开始处理
	 */
	void registerCrashHandler(Context context);

	/**
	 * 提交一个请求，结果回给 resultCallback
	 */
	void submitRequest(Bundle requestBundle, ResultCallback resultCallback);

	/**
	 * 停止处理
	 */
	void shutdown();
}
