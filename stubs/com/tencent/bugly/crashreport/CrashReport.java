package com.tencent.bugly.crashreport;

/*
 * Stand-in for the Bugly crash-report SDK (a crash service: its servers can't be had and no run
 * may reach them): the called members only. It keeps what the app gives it and reports nothing;
 * uncaught exceptions go on to the handler that was there before.
 */

import android.content.Context;

public class CrashReport {

    private static Context context;
    private static String appId;

    private CrashReport() {
    }

    public static void initCrashReport(Context ctx, String id, boolean debug) {
        context = ctx == null ? null : ctx.getApplicationContext();
        appId = id;
    }

    /**
     * The id is dropped here, while Bugly attaches it to later crash reports.
     */
    public static void setUserId(String id) {
    }
}
