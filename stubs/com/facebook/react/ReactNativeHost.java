package com.facebook.react;

import android.app.Application;

import java.util.List;

/*
 * Stand-in for React Native (an engine no registry serves in a form that runs on a JVM): the
 * called members only, so the app's React Native screens and bridge module run without a
 * JavaScript engine. No JavaScript bundle is loaded; events sent to JavaScript are dropped.
 */
public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /** the JS bundle file to load instead of the packaged asset; null: the asset (no script runs here) */
    protected String getJSBundleFile() {
        return null;
    }

    public Application getApplication() {
        return application;
    }

    public boolean hasInstance() {
        return reactInstanceManager != null;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    public synchronized void clear() {
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }
}
