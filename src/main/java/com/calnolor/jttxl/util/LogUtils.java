/*
 * Offers debug, info and error logging calls whose bodies are empty, so every call has no effect.
 */
package com.calnolor.jttxl.util;

public class LogUtils {
    public static void logDebug(String tag, String msgStr) {
    }

    public static void logInfo(String tag, String msgStr) {
    }

    public static void logError(String tag, String msgStr) {
    }
}
