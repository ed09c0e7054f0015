/*
 * Thread that sends param through HttpUtil.requestAes under the given function id and passes the
 * raw response to ResponseUtils.handleResponse for the listener.
 */
package com.calnolor.jttxl.network.task;

import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.utils.ResponseUtils;
import com.calnolor.jttxl.util.HttpUtil;

/**
 * 请求线程
 *
 *
 */
public class RequestThread extends Thread {
	private IBusinessListener listener;
	private Object param;
	private String functionId;

	public RequestThread(IBusinessListener listener, Object param, String functionId) {
		this.listener = listener;
		this.param = param;
		this.functionId = functionId;
		// The thread starts itself here, so creating the object is enough to send the request;
		// calling start again would throw IllegalThreadStateException.
		start();
	}

	@Override
	public void run() {
		String response = HttpUtil.getInstance().requestAes(param, functionId);
		ResponseUtils.handleResponse(listener, response);
	}
}
