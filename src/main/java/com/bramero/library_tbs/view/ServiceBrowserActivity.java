package com.bramero.library_tbs.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

/**
 * 服务号/应用的网页容器：在 MyBrowserActivity 之上按 Intent 参数设置标题（titletext、title）、
 * 隐藏右上角按钮（hideRight），并在收到本类类名的广播且 isQuite 为 true 时关闭。
 */
public class ServiceBrowserActivity extends MyBrowserActivity {

    /**
     * Every open instance closes on a broadcast whose action is this class's name, but only when
     * isQuite is true.
     */
    private BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isQuite", false)) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active while
        // the activity is in the background.
        registerReceiver(quitReceiver, new IntentFilter(ServiceBrowserActivity.class.getName()));
    }

    @Override
    protected void onStartedMethod() {
        super.onStartedMethod();
        // titletext wins over title. Setting app_name also stops page titles from replacing it.
        String title = getIntent().getStringExtra("titletext");
        if (TextUtils.isEmpty(title)) {
            title = getIntent().getStringExtra("title");
        }
        if (!TextUtils.isEmpty(title)) {
            app_name = title;
            detail_title.setText(title);
        }
        if (getIntent().getBooleanExtra("hideRight", false)) {
            ll_more.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(quitReceiver);
        super.onDestroy();
    }
}
