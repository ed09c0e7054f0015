/*
 * Holds the fade state and alpha of a list's index bar while ScrollHandler steps the animation
 * through timed messages. listView must be set before state 1 or 3, because each step invalidates
 * it.
 */
package com.calnolor.jttxl.util.widget;

import android.os.SystemClock;
import android.widget.ListView;

/**
 * 索引条的显示状态与透明度控制
 */
public class IndexScroller {

    int state;
    float alpha;
    ListView listView;
    private ScrollHandler handler = new ScrollHandler();

    {
        // ScrollHandler takes no constructor argument, so the back-reference is set in this
        // initializer.
        handler.scroller = this;
    }

    /**
     * 设置索引条的状态：0 隐藏，1 淡入，2 完全显示，3 延时后淡出
     **/
    void setState(int state) {
        if (state < 0 || state > 3)
            return;
        this.state = state;
        switch (this.state) {
            case 0:
                // 隐藏：停止动画消息
                handler.removeMessages(0);
                break;
            case 1:
                // 从全透明开始淡入，立即发出第一条动画消息
                alpha = 0;
                sendDelayed(0);
                break;
            case 2:
                // 完全显示：停止动画消息
                handler.removeMessages(0);
                break;
            case 3:
                // 完全不透明，3 秒后开始淡出
                alpha = 1;
                sendDelayed(3000);
                break;
        }
    }

    void sendDelayed(long when) {
        // Dropping the pending message first keeps at most one animation step queued.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + when);
    }

}
