/*
 * Application subclass that starts the Tencent X5 web engine setup when the process starts. It
 * records in a static flag that the setup call was made, and DuowanH5Sdk reads that flag before
 * opening the web activity.
 */
package com.selririx.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class DuowanH5App extends Application {
    public static boolean x5Initialized = false;
    @Override
    public void onCreate() {
        super.onCreate();
        initX5(this);
    }

    public void initX5(Context context){
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean result) {
                // x5内核初始化完成的回调
                Log.d("SelriRix","QbSdk onViewInitFinished,return: "+result);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("SelriRix","QbSdk onCoreInitFinished");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(context,  callback);
        // Set as soon as the init call returns, not when either callback fires.
        x5Initialized = true;
    }
}
