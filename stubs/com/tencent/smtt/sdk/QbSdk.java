package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the X5 web view SDK (QbSdk), which no registry serves: there is no X5 core to load,
 * so every web view hands on to android.webkit.WebView and the set-up reports at once that the
 * system web view is in use.
 */
public class QbSdk {

    /** Told when the core set-up has ended; isX5 says whether the X5 core (never here) is used. */
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    private static boolean initialized;

    public static void initX5Environment(Context context, PreInitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
