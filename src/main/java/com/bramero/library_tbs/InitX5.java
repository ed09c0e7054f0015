/*
 * Sets up the X5 web engine environment with a callback that logs, under tag "app", whether X5 was
 * used for views; the core-init event does nothing.
 */
package com.bramero.library_tbs;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class InitX5 {
    public static void initX5(Context context) {
        // x5内核初始化回调
        QbSdk.PreInitCallback cb=new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d("app"," onViewInitFinished is " +isX5);

            }
        };
        QbSdk.initX5Environment(context, cb);
    }

}
