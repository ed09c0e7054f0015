/*
 * Eagerly created singleton holding one process-wide NewsListener; setListener replaces it, and
 * getListener returns null until something is set.
 */
package com.bramero.library_tbs;

public class InterfaceService {
    private static InterfaceService instance = new InterfaceService();
    private NewsListener listener;

    private InterfaceService() {
    }

    public static void setListener(NewsListener listener) {
        instance.listener = listener;
    }
    public static NewsListener getListener() {
        return instance.listener;
    }


}
