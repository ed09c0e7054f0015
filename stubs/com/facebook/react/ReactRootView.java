package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/*
 * Stand-in for React Native (an engine no registry serves in a form that runs on a JVM): the
 * called members only, so the app's React Native screens and bridge module run without a
 * JavaScript engine. No JavaScript bundle is loaded; events sent to JavaScript are dropped.
 */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String moduleName;
    private Bundle launchOptions;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle launchOptions) {
        this.reactInstanceManager = reactInstanceManager;
        this.moduleName = moduleName;
        this.launchOptions = launchOptions;
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }
}
