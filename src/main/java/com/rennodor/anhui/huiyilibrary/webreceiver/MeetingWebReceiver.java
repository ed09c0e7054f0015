package com.rennodor.anhui.huiyilibrary.webreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;

/**
 * 会议界面的网络状态监听：网络断开时提示
 */
public class MeetingWebReceiver extends BroadcastReceiver {

    private Activity activity;
    /**
     * Lets unregisterReceiver be called more than once or before registering; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean registered = false;

    public MeetingWebReceiver(Activity activity) {
        this.activity = activity;
    }

    public void registerReceiver() {
        // CONNECTIVITY_ACTION is a sticky broadcast, so onReceive can run right after registering
        // and show the toast at once when offline.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(this, filter);
        registered = true;
    }

    public void unregisterReceiver() {
        if (registered) {
            activity.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; both that and a not-connected network
        // show the toast.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(activity, R.string.net_info, Toast.LENGTH_LONG).show();
        }
    }
}
