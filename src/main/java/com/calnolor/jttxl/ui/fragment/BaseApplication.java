/*
 * Initializes the Baidu map SDK with the application context when the Application is created.
 */
package com.calnolor.jttxl.ui.fragment;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
    }
}
