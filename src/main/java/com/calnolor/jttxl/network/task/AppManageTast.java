/*
 * Thread that stamps the current member id on its entity and sends it through HttpUtil.requestAes
 * with function id "1910", ignoring the response.
 */
package com.calnolor.jttxl.network.task;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.entity.AppManageEntity;
import com.calnolor.jttxl.util.HttpUtil;

/**
 * 程序安装，卸载后的一些网络请求
 *
 *
 */
public class AppManageTast extends Thread {
	private AppManageEntity entity;

	@Override
	public void run() {
		super.run();

		entity.setUserId(LoginUtil.getCurrentMemberId()); // 设置当前用户id
		// 发起网络请求
		HttpUtil.getInstance().requestAes(entity, "1910");

	}
}
