/*
 * Pre-draw listener that cancels drawing of the list until its first visible row equals the target
 * position, giving up after four seconds; in either case it removes itself and lets that draw go
 * ahead.
 */
package com.calnolor.im.activity;

import android.view.ViewTreeObserver;

class ChattingScrollPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final ChattingActivity activity;
    private final int position;
    private long startTime;

    ChattingScrollPreDrawListener(ChattingActivity activity, int position)
    {
        this.activity= activity;
        this.position = position;
        // The four-second limit is measured from construction, not from the first pre-draw.
        this.startTime = System.currentTimeMillis();
    }

    public boolean onPreDraw()
    {
        if (System.currentTimeMillis() - startTime >= 4000L) {
            activity.listView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
          }
          if (activity.listView.getFirstVisiblePosition() == position) {
            activity.listView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
          }
          return false;
    }
}
