package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/*
 * Stand-in for React Native (an engine no registry serves in a form that runs on a JVM): the
 * called members only, so the app's React Native screens and bridge module run without a
 * JavaScript engine. No JavaScript bundle is loaded; events sent to JavaScript are dropped.
 */
public class DeviceEventManagerModule {

    /**
     * Events from native code to JavaScript; with no JavaScript running they are dropped.
     */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, Object data);
    }
}
