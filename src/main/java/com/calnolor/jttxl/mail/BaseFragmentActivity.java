/*
 * Fragment-based counterpart of BaseActivity. A receiver for the action com.calnolor.jttxl.V1 is
 * registered in onCreate and removed in onDestroy, so one broadcast can close each open instance
 * at once.
 */
package com.calnolor.jttxl.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        IntentFilter intentFilter = new IntentFilter(
                "com.calnolor.jttxl.V1");
        registerReceiver(closeReceiver, intentFilter);
    }
    
    // Closes this activity when a broadcast of type 11 or 15 arrives
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra defaults to 0, which matches neither closing type, so such
            // broadcasts are ignored.
            int type = intent.getIntExtra("type", 0);
            if (type == 11 || type == 15) {
                finish();
            }
        }
    };
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(closeReceiver);
    }
}
