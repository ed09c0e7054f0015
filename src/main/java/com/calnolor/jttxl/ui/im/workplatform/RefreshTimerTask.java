/*
 * When it fires, it stops the swipe layout's refresh spinner on the UI thread, then cancels the
 * owning timer, if set, and itself, so it acts at most once.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import com.calnolor.jttxl.view.VpSwipeRefreshLayout;

import java.util.Timer;
import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
	VpSwipeRefreshLayout l;
    WorkGridActivity activity;
    Timer timer;
    @Override
    public void run() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                l.setRefreshing(false);
            }
        });
        if (timer != null) {
            timer.cancel();
        }
        this.cancel(); // 终止此计时器任务
    }
}
