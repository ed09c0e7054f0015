/*
 * Holds one process-wide ModelInterface in an eagerly created singleton; setListener must run
 * before any getListener caller, which otherwise receives null.
 */
package com.rennodor.anhui.huiyilibrary.model;

/**
 * 接口适配
 */
public class InterfaceService {

    private ModelInterface listener;

	private static InterfaceService instance = new InterfaceService();
	private InterfaceService() {
	}

    public static void setListener(ModelInterface listener) {
        instance.listener = listener;
    }

    public static ModelInterface getListener() {
        return instance.listener;
    }
}
