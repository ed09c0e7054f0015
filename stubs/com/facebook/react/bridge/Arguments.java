package com.facebook.react.bridge;

/*
 * Stand-in for React Native (an engine no registry serves in a form that runs on a JVM): the
 * called members only, so the app's React Native screens and bridge module run without a
 * JavaScript engine. No JavaScript bundle is loaded; events sent to JavaScript are dropped.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
