/*
 * A Thread subclass whose constructors each install an uncaught-exception handler on that thread.
 * When the thread crashes, the handler prints the trace and checks the crash-log switch in
 * LogCache. If the switch is on, it packs thread and device details into a one-element JSONArray
 * and hands it to LogUploader, whose callback only logs the result code. The handler covers only
 * this thread, not other threads of the process.
 */
package com.cmcc.hysso.request;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.auth.BaseAuth;
import com.cmcc.hysso.util.DeviceInfo;
import com.cmcc.hysso.util.LogCache;
import com.cmcc.hysso.util.LogUploader;
import com.cmcc.hysso.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用线程封装
 */
public class CrashReporter extends Thread {

    /**
     * The handler reads this field at crash time for the device id and the upload, so reassigning
     * it after construction changes which Context those use; the enable check still uses the
     * constructor argument.
     */
    protected Context context = null;

    /**
     * Allocates a new {@code CrashReporter} object.
     *
     * @param context
     */
    public CrashReporter(Context context) {
        super();
        this.context = context;
        registerCrashHandler(context);
    }

    /**
     * Allocates a new {@code CrashReporter} object that runs the given
     * {@code Runnable}.
     *
     * @param context
     * @param runnable a {@code Runnable} whose method <code>run</code> will be
     *                 executed by the new {@code Thread}
     */
    public CrashReporter(Context context, Runnable runnable) {
        super(runnable);
        this.context = context;
        registerCrashHandler(context);
    }

    /**
     * Thread.setUncaughtExceptionHandler applies to this thread object only. Both constructors
     * call it, so the handler is in place before start can be called.
     */
    private void registerCrashHandler(final Context context) {
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                boolean crashLogEnabled = LogCache.isCrashLogEnabled(context);
                if (!crashLogEnabled) {
                    return;
                }

                JSONArray jsonArray = new JSONArray();
                JSONObject stackInfo = new JSONObject();
                StringBuffer sb = new StringBuffer();
                StackTraceElement[] stackArray = e.getStackTrace();
                // Each frame is prefixed with a newline, so the stack text begins with one; an
                // empty trace gives an empty string.
                for (int i = 0; i < stackArray.length; i++) {
                    String stackText = stackArray[i].toString();
                    sb.append("\n" + stackText);
                }
                try {
                    stackInfo.put("threadName", thread.getName());
                    stackInfo.put("threadId", thread.getId());
                    stackInfo.put("message", e.getMessage());
                    stackInfo.put("stack", sb.toString());
                    stackInfo.put("sdkversion", AuthSdk.getSdkVersion());
                    stackInfo.put("os", "AndroidV" + DeviceInfo.getSdkVersion());
                    stackInfo.put("dev_model", "" + DeviceInfo.getDeviceModel());
                    stackInfo.put("Phone_ID", "" + DeviceInfo.getDeviceUniqueId(CrashReporter.this.context));
                    jsonArray.put(stackInfo);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }

                LogUploader uploader = new LogUploader(CrashReporter.this.context, jsonArray);
                uploader.upload(new BaseAuth.Callback() {

                    @Override
                    public void onResult(Bundle data) {
                        Logger.debug("update crash event result: " + data.getInt("resultCode"));
                    }
                });
            }
        });
    }
}
