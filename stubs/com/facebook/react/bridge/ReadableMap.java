package com.facebook.react.bridge;

import java.util.HashMap;

/*
 * Stand-in for React Native (an engine no registry serves in a form that runs on a JVM): the
 * called members only, so the app's React Native screens and bridge module run without a
 * JavaScript engine. No JavaScript bundle is loaded; events sent to JavaScript are dropped.
 */
public interface ReadableMap {

    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    HashMap<String, Object> toHashMap();
}
