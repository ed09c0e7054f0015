/*
 * Each message advances the fade by one step according to the scroller's state.
 */
package com.calnolor.jttxl.util.widget;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    IndexScroller scroller;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (scroller.state) {
            case 1:
                // 增加alpha
                scroller.alpha += (1 - scroller.alpha) * 0.2;
                if (scroller.alpha > 0.9) {
                    scroller.alpha = 1;
                    scroller.setState(2);
                }

                scroller.listView.invalidate();
                scroller.sendDelayed(10);
                break;
            case 2:
                scroller.setState(3);
                break;
            case 3:
                // 减少alpha
                scroller.alpha -= scroller.alpha * 0.2;
                if (scroller.alpha < 0.1) {
                    scroller.alpha = 0;
                    scroller.setState(0);
                }
                scroller.listView.invalidate();
                scroller.sendDelayed(10);
                break;
        }
    }
}
