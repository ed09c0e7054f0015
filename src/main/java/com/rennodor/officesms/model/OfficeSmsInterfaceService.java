package com.rennodor.officesms.model;

/**
 * 接口适配：宿主应用注册的办公短信监听
 */
public class OfficeSmsInterfaceService {

	private ModelInterface listener;

	private static OfficeSmsInterfaceService instance = new OfficeSmsInterfaceService();

	private OfficeSmsInterfaceService() {
	}

	/**
	 * Holds a single listener: a later call replaces the earlier one.
	 */
	public static void setListener(ModelInterface listener) {
		instance.listener = listener;
	}

	/**
	 * Returns null until setListener has been called.
	 */
	public static ModelInterface getListener() {
		return instance.listener;
	}
}
