/*
 * Detects the Home key by listening for the close-system-dialogs broadcast and checking its reason
 * extra for "homekey", then calling the registered listener. setOnHomePressedListener must be
 * called before startWatching, because it creates the receiver. Without it, startWatching and
 * stopWatching do nothing. stopWatching must follow a matching startWatching, because
 * unregistering a receiver that was never registered throws.
 */
package com.calnolor.jttxl.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {
    private Context context;
    private IntentFilter filter;
    private OnHomePressedListener homePressedListener;
    private InnerRecevier innerReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();
    }

    public HomeWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.homePressedListener = listener;
        // Each call creates a new receiver, so call it before startWatching and not between start
        // and stop. Otherwise stopWatching would try to unregister a receiver that was never
        // registered.
        this.innerReceiver = new InnerRecevier();
    }

    public void startWatching() {
        if (innerReceiver != null) {
            context.registerReceiver(innerReceiver, filter);
        }
    }

    public void stopWatching() {
        if (innerReceiver != null) {
            context.unregisterReceiver(innerReceiver);
        }
    }

    class InnerRecevier extends BroadcastReceiver {

        final String reasonKey = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // Only the "homekey" reason reaches the listener; "recentapps", "globalactions"
                // and any other reason are ignored.
                if (reason != null && homePressedListener != null) {
                    if (reason.equals(homeKeyReason)) {
                        homePressedListener.onHomePressed();
                    } else if (reason.equals(recentAppsReason)) {
                    }
                }
            }
        }

    }
}
