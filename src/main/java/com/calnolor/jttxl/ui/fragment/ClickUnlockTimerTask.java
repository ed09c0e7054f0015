/*
 * Timer task that clears its fragment's clickLocked flag, then cancels the timer, if set, and
 * itself. The fragment field must be set before the task runs.
 */
package com.calnolor.jttxl.ui.fragment;

import java.util.Timer;
import java.util.TimerTask;

class ClickUnlockTimerTask extends TimerTask {
    BaseFragment fragment;
    Timer timer;

    @Override
    public void run() {
        fragment.clickLocked = false;
        if (timer != null) {
            timer.cancel();
        }
        cancel();
    }
}
