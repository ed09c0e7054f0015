package com.facebook.react.bridge;

/*
 * Stand-in for React Native (an engine no registry serves in a form that runs on a JVM): the
 * called members only, so the app's React Native screens and bridge module run without a
 * JavaScript engine. No JavaScript bundle is loaded; events sent to JavaScript are dropped.
 */
public interface WritableMap extends ReadableMap {

    void putNull(String key);

    void putBoolean(String key, boolean value);

    void putDouble(String key, double value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putArray(String key, ReadableArray value);

    void putMap(String key, ReadableMap value);
}
