/*
 * Base activity that closes itself on a shared app broadcast. onCreate registers a receiver for
 * the action com.calnolor.jttxl.V1 and onDestroy unregisters it. onResume calls
 * HuiyiFloatManager.initCircleFloatWindow with this activity each time it comes to the foreground.
 */
package com.calnolor.jttxl.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.rennodor.anhui.huiyilibrary.view.util.HuiyiFloatManager;

public abstract class BaseActivity extends Activity{

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(
                "com.calnolor.jttxl.V1");
        // Registered after super.onCreate and paired with the unregister in onDestroy, so the
        // receiver lives exactly as long as the activity.
        registerReceiver(closeReceiver, intentFilter);
    }

	@Override
	protected void onResume() {
		super.onResume();
		HuiyiFloatManager.getInstance().initCircleFloatWindow(this);
	}
    
	// Closes this activity when a broadcast of type 11 or 15 arrives
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a type extra reads as 0 and leaves the activity open.
            int type = intent.getIntExtra("type", 0);
            if (type == 11 || type == 15) {
                finish();
            }
        }
    };
    public void handleMessage2(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }
    
    

}
