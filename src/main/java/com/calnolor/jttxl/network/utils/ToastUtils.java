package com.calnolor.jttxl.network.utils;

import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.network.view.INetworkView;
import com.rennodor.utils.StringUtils;

/**
 * 把接口应答的说明提示给用户
 */
public class ToastUtils {

	private ToastUtils() {
	}

	/**
	 * 提示应答说明（response_desc）；没有说明时提示 fallback，fallback 也为空时提示“操作失败”
	 */
	public static void showResponseMessage(INetworkView view, HttpResponse response, String fallback) {
		if (view == null) {
			return;
		}
		String desc = response == null ? null : response.getResponseDesc();
		if (StringUtils.isNotBlank(desc)) {
			view.showToast3(desc);
		} else {
			view.showToast3(StringUtils.isEmpty(fallback) ? "操作失败" : fallback);
		}
	}
}
