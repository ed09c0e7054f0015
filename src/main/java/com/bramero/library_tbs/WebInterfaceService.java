/*
 * Eagerly created singleton holding one process-wide WebListener; the static setListener
 * overwrites it, and getListener returns null until something is set.
 */
package com.bramero.library_tbs;

public class WebInterfaceService {
	private static WebInterfaceService instance = new WebInterfaceService();
    private WebListener listener;

    private WebInterfaceService() {

    }
    public static void setListener(WebListener listener) {
        instance.listener = listener;
    }
    public static WebListener getListener() {
        return instance.listener;
    }

}
