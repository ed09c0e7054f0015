/*
 * Opens RNReceiveActivity and passes the route name and menu data to the React Native side through
 * RNCommonModel. Only for the route "task/taskMain" does it also broadcast a workCircleWarn intent
 * with WORK_TYPE 1002 and IS_SHOW false.
 */
package com.calnolor.jttxl.androidrn.util;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.WritableNativeMap;
import com.calnolor.jttxl.androidrn.RNCommonModel;
import com.calnolor.jttxl.androidrn.RNReceiveActivity;

public class GoReactNative {

    public static void goReactNative(Activity activity, String routeName, WritableNativeMap menuData) {
        Intent aIntent = new Intent(activity, RNReceiveActivity.class);
        activity.startActivity(aIntent);
        RNCommonModel.sendMsgToRN(routeName, menuData);
        if ("task/taskMain".equals(routeName)) {
            Intent intent = new Intent("com.calnolor.jttxl.workCircleWarn");
            intent.putExtra("WORK_TYPE", 1002); // 事务管理：1002
            intent.putExtra("IS_SHOW", false);
            activity.sendBroadcast(intent);
        }
    }

}
