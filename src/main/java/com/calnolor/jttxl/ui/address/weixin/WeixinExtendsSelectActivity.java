/*
 * Shows the extended contact list under a title bar and keeps a receiver registered for its action
 * from onCreate to onDestroy. The receiver ignores every broadcast it gets.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.netty.util.ACache;

public class WeixinExtendsSelectActivity extends Activity {
    private ACache cache;
    private Broad receiver;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBar titleBar = new TitleBar();
        titleBar.init(this);
        setContentView(R.layout.weixin_extends_list);
        cache = ACache.get(this);
        receiver = new Broad();
        intentFilter = new IntentFilter("com.bramero.extends.weixin");
        // This registration is balanced by unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
